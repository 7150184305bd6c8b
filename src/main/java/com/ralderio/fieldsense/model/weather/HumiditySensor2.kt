/*
 * Builds a HistorySensor tagged HUMIDITY, with a humidity label, a percent unit and a cyan color.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

/**
 * Any reading yields 0.0f unless a value function is passed.
 */
class HumiditySensor2 (getValue: (Reading) -> Number = { 0.0f }) : HistorySensor(
        HistorySensorDataType.HUMIDITY,
        R.string.general__humidity,
        R.string.general__percent_unit,
        R.color.md_cyan_600,
        getValue
)
