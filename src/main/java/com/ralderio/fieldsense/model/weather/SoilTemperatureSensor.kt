/*
 * Describes soil temperature as a Sensor with a thermometer icon, brown color and one display
 * digit, taking its unit label from UnitConverter.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

/**
 * The temperature unit resource is resolved once during construction, so changing the unit setting
 * needs a new instance.
 */
class SoilTemperatureSensor(getValue: (reading: Reading) -> Number = { 0f }) :
        Sensor(SensorDataType.SOIL_TEMPERATURE, R.string.general__soil_temperature,
                UnitConverter.getInstance(FieldSenseApplication.getInstance()).getTemperatureUnitRes(),
                R.drawable.wi_thermometer, R.color.md_brown_800, 1, getValue)
