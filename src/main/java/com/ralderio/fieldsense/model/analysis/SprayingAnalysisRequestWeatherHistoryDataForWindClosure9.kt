/*
 * Final step of the wind request: wraps all collected history entries into one wind chart and
 * passes it to the completion, together with the recorded error or null if none was stored.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.weather.WeatherChart
import java.util.concurrent.atomic.AtomicReference

internal class SprayingAnalysisRequestWeatherHistoryDataForWindClosure9(private val completion: (WeatherChart, error: Throwable?) -> Unit, private val list: List<WeatherHistoryData>, private val error: AtomicReference<Throwable?>) : () -> Unit {
    override fun invoke() {
        // The chart is built even when an error was recorded, so the caller can receive partial
        // data alongside the error.
        val wind = WeatherChart(HistorySensorDataType.WIND, list)
        completion(wind, error.get())
    }
}
