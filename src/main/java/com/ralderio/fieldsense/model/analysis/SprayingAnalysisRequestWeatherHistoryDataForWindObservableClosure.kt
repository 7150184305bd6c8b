/*
 * Maps a pair of weather history transfer objects into a two-element list of history entries, in
 * pair order, each with the requested resolution, comparison turned off, and the caller's
 * since/until range. Unlike the evaporation mapper, it returns the raw list instead of a chart.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryDataTO
import io.reactivex.functions.Function
import org.joda.time.DateTime

internal class SprayingAnalysisRequestWeatherHistoryDataForWindObservableClosure(private val resolution: String?, private val since: DateTime, private val until: DateTime) : Function<Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>, List<WeatherHistoryData>> {
    override fun apply(data: Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>): List<WeatherHistoryData> {
        return data.toList().map {
            val d = WeatherHistoryData(it, resolution, comparison = false)
            d.since = since
            d.until = until
            return@map d
        }
    }
}
