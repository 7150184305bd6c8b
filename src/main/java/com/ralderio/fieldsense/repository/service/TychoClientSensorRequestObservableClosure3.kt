/*
 * Wraps one transfer object as a one-item history list that carries the resolution and the
 * since/until window.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

import org.joda.time.DateTime

internal class TychoClientSensorRequestObservableClosure3(val resolution: String?,
                                                                val since: DateTime,
                                                                val until: DateTime) : Function<WeatherHistoryDataTO, List<WeatherHistoryData>> {

    override fun apply(data: WeatherHistoryDataTO): List<WeatherHistoryData> {
        WeatherHistoryData(data, resolution).apply {
            // The labelled this is needed because inside apply the bare names would refer to the
            // new object's own since and until.
            this.since = this@TychoClientSensorRequestObservableClosure3.since
            this.until = this@TychoClientSensorRequestObservableClosure3.until
            return listOf(this)
        }
    }
}
