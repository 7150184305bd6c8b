/*
 * Maps a single weather history transfer object into a rain chart with one series, carrying the
 * requested resolution and the caller's since/until range.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryDataTO
import com.ralderio.fieldsense.weather.WeatherChart
import io.reactivex.functions.Function
import org.joda.time.DateTime

internal class SprayingAnalysisRequestWeatherHistoryDataForPrecipitationClosure(private val resolution: String?, private val since: DateTime, private val until: DateTime) : Function<WeatherHistoryDataTO,
        WeatherChart> {
    override fun apply(data: WeatherHistoryDataTO): WeatherChart {
        // comparison is not passed here, so WeatherHistoryData's default for it applies, unlike
        // the evaporation mapper.
        val rainfall = WeatherChart(HistorySensorDataType.RAIN, listOf(WeatherHistoryData(data, resolution).apply {
            // The qualified this@ is required: inside apply, a bare since or until would name the
            // entry's own property, and the assignment would copy it onto itself.
            this.since = this@SprayingAnalysisRequestWeatherHistoryDataForPrecipitationClosure.since
            this.until = this@SprayingAnalysisRequestWeatherHistoryDataForPrecipitationClosure.until
        }))
        return rainfall
    }
}
