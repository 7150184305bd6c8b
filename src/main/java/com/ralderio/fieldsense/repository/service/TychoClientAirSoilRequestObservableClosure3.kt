/*
 * Converts a pair of transfer objects into a two-element list of WeatherHistoryData, each built
 * with the given resolution and given the same since/until window.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function
import org.joda.time.DateTime

internal class TychoClientAirSoilRequestObservableClosure3 constructor(private val resolution: String?, private val since: DateTime, private val until: DateTime): Function<Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>, List<WeatherHistoryData>> {
    override fun apply(data: Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>): List<WeatherHistoryData>  {
        return data.toList().map { WeatherHistoryData(it, resolution).apply {
            // The labelled this is needed because, inside apply, the bare names refer to the new
            // object's own fields.
            this.since = this@TychoClientAirSoilRequestObservableClosure3.since
            this.until = this@TychoClientAirSoilRequestObservableClosure3.until
        } }
    }
}
