/*
 * Wraps a single transfer object as a one-element list of WeatherHistoryData, built with the given
 * resolution and given the since/until window.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function
import org.joda.time.DateTime

internal class TychoClientGddRequestObservableClosure3 constructor(private val resolution: String?, private val since: DateTime, private val until: DateTime): Function<WeatherHistoryDataTO, List<WeatherHistoryData>> {
    override fun apply(data: WeatherHistoryDataTO): List<WeatherHistoryData> {
        val w = WeatherHistoryData(data, resolution)
        w.since = since
        w.until = until
        return listOf(w)
    }
}
