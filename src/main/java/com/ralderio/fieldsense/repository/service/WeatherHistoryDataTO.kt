package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import org.joda.time.DateTime

/**
 * Value Object used as server response for weather history data.
 *
 */
data class WeatherHistoryDataTO(
    val sensor: HistorySensorDataType,
    val since: DateTime?,
    val until: DateTime?,
    val incompleteBuckets: List<DateTime>?,
    var values: List<WeatherHistoryPoint>,
    var data: List<List<WeatherHistoryPoint>>?,
    val accumulated: Float?,
)
