/*
 * Success consumer that appends every received history entry to the caller's list, keeping arrival
 * order; an empty response adds nothing.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import io.reactivex.functions.Consumer

internal class SprayingAnalysisRequestWeatherHistoryDataForWindClosure7(private val target: MutableList<WeatherHistoryData>) : Consumer<List<WeatherHistoryData>> {
    override fun accept(response: List<WeatherHistoryData>) {
        target += response
    }
}
