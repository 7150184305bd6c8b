/*
 * History sensor for wind direction, sharing the general wind label and the cyan colour. getValue
 * maps each reading to the number it reports and returns 0 if none is given.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

class WindDirectionSensor(getValue: (reading: Reading) -> Number = { 0.0f }) : HistorySensor(
    HistorySensorDataType.WIND_DIRECTION,
    R.string.general__wind,
    R.string.general__uv_index_unit,
    R.color.md_cyan_500,
    getValue
)
