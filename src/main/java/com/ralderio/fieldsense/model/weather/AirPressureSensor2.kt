/*
 * Builds a HistorySensor tagged PRESSURE, with an air pressure label, a hectopascal unit and a
 * blue-grey color.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

/**
 * The default value function returns 0.0f for any reading.
 */
class AirPressureSensor2 (getValue: (Reading) -> Number = { 0.0f }) : HistorySensor(
        HistorySensorDataType.PRESSURE,
        R.string.general__air_pressure,
        R.string.general__hectopascal_unit,
        R.color.md_blue_grey_400,
        getValue
)
