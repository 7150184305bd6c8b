/*
 * Describes combined air and soil temperature as a HistorySensor with the AIR_SOIL_TEMP data type
 * and a UnitConverter temperature unit.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

/**
 * Despite the plain name, this extends HistorySensor rather than Sensor, and its unit label is
 * fixed at construction.
 */
class TemperatureSensor(getValue: (reading: Reading) -> Number = { 0f }) :
        HistorySensor(HistorySensorDataType.AIR_SOIL_TEMP, R.string.general__air_soil_temperature,
                UnitConverter.getInstance(FieldSenseApplication.getInstance()).getTemperatureUnitRes(),
                R.color.md_blue_400, getValue)
