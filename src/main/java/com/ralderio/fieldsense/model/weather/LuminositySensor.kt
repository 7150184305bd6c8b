/*
 * Builds a luminosity Sensor with a luminosity unit, sunny day icon and amber color.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

/**
 * Without a supplied value function, each reading maps to 0.0f.
 */
class LuminositySensor (getValue: (Reading) -> Number = { 0.0f }) : Sensor(
        SensorDataType.LUMINOSITY,
        R.string.general__luminosity,
        R.string.general__luminosity_unit,
        R.drawable.wi_day_sunny,
        R.color.md_amber_500,
        0,
        getValue
)
