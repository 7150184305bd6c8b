/*
 * Maps one weather history transfer object to a single-element list of history entries carrying
 * the requested resolution and the caller's since/until range.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryDataTO
import io.reactivex.functions.Function
import org.joda.time.DateTime

internal class SprayingAnalysisRequestWeatherHistoryDataForWindWindDirectionRequestClosure(private val resolution: String?, private val since: DateTime, private val until: DateTime) : Function<WeatherHistoryDataTO, List<WeatherHistoryData>> {
    override fun apply(data: WeatherHistoryDataTO): List<WeatherHistoryData> {
        // apply returns the list itself after stamping each element, so the range is set before
        // the list is returned; comparison keeps WeatherHistoryData's default.
        val windDirection = listOf(WeatherHistoryData(data, resolution)).apply {
            forEach {
                it.since = since
                it.until = until
            }
        }
        return windDirection
    }
}
