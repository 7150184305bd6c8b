/*
 * Builds a HistorySensor tagged GDD, which uses the growing degree days label and its short form
 * as the unit text.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

/**
 * The chart color is the yellow 800 resource.
 */
class GddSensor (getValue: (Reading) -> Number = { 0.0f }) : HistorySensor(
        HistorySensorDataType.GDD,
        R.string.weather_data_analysis__growing_degree_days,
        R.string.weather_data_analysis__growing_degree_days_short,
        R.color.md_yellow_800,
        getValue
)
