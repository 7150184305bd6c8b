/*
 * Builds an air temperature Sensor with a thermometer icon and a blue color, whose unit string
 * comes from UnitConverter.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

/**
 * The unit resource is looked up once, when the object is built, so changing the unit setting
 * later does not update existing instances.
 */
class AirTemperatureSensor(getValue: (Reading) -> Number = { 0.0f }) : Sensor(
        SensorDataType.AIR_TEMPERATURE,
        R.string.general__air_temperature,
        UnitConverter.getInstance(FieldSenseApplication.getInstance()).getTemperatureUnitRes(),
        R.drawable.wi_thermometer,
        R.color.md_blue_400,
        1,
        getValue
)
