package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import java.io.Serializable
import org.joda.time.DateTime

interface HistoryData : Serializable {

    var since: DateTime

    var until: DateTime

    var resolution: String

    var sensor: HistorySensorDataType

    var comparison: Boolean

    var accumulated: Float?

    var values: MutableList<WeatherHistoryPoint>

    var data: List<MutableList<WeatherHistoryPoint>>

    var incompleteBuckets: List<DateTime>
}
