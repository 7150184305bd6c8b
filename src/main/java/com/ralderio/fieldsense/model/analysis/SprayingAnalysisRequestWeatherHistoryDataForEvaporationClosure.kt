/*
 * Maps a pair of weather history transfer objects into one evaporation chart. Each half becomes a
 * history entry with the requested resolution, comparison turned off, and the caller's since/until
 * range, kept in pair order.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryDataTO
import com.ralderio.fieldsense.weather.WeatherChart
import io.reactivex.functions.Function
import org.joda.time.DateTime

internal class SprayingAnalysisRequestWeatherHistoryDataForEvaporationClosure(private val resolution: String?, private val since: DateTime, private val until: DateTime) : Function<Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>, WeatherChart> {
    override fun apply(data: Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>): WeatherChart {
        // data.toList() always yields exactly two elements (first, then second), so the chart
        // always holds two series.
        val average = WeatherChart(HistorySensorDataType.EVAPORATION, data.toList().map {
            val d = WeatherHistoryData(it, resolution, comparison = false)
            d.since = since
            d.until = until
            return@map d
        })
        return average
    }
}
