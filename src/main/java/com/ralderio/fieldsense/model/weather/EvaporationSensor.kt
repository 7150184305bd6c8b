/*
 * Builds a HistorySensor tagged EVAPORATION, with an evaporation label and a dark blue color.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

/**
 * Without a value function, every reading yields 0.0f.
 */
class EvaporationSensor  (getValue: (Reading) -> Number = { 0.0f }) : HistorySensor(
        HistorySensorDataType.EVAPORATION,
        R.string.general__evaporation,
        R.string.general__uv_index_unit,
        R.color.md_blue_800,
        getValue
)
