/*
 * Builds a humidity Sensor with a percent unit, humidity icon and cyan color.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

/**
 * The default value function maps any reading to 0.0f.
 */
class HumiditySensor  (getValue: (Reading) -> Number = { 0.0f }) : Sensor(
        SensorDataType.HUMIDITY,
        R.string.general__humidity,
        R.string.general__percent_unit,
        R.drawable.wi_humidity,
        R.color.md_cyan_600,
        0,
        getValue
)
