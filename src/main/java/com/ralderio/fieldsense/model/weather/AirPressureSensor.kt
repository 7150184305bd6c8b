/*
 * Builds an air pressure Sensor with a hectopascal unit, barometer icon and blue-grey color.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

/**
 * If no value function is given, every reading maps to 0.0f.
 */
class AirPressureSensor (getValue: (Reading) -> Number = { 0.0f }) : Sensor(
        SensorDataType.AIR_PRESSURE,
        R.string.general__air_pressure,
        R.string.general__hectopascal_unit,
        R.drawable.wi_barometer,
        R.color.md_blue_grey_400,
        0,
        getValue
)
