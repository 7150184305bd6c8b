/*
 * Serializable contract for a weather history result: the time range, resolution and sensor
 * requested, the points returned, and the buckets whose data is incomplete.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import java.io.Serializable
import org.joda.time.DateTime

interface HistoryData : Serializable {

    var since: DateTime?

    var until: DateTime?

    var resolution: String?

    var sensor: HistorySensorDataType

    var comparison: Boolean

    var accumulated: Float?

    var values: List<WeatherHistoryPoint>

    var data: List<List<WeatherHistoryPoint>>?

    var incompleteBuckets: List<DateTime>
}
