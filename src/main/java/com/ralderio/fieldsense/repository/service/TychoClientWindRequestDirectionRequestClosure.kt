/*
 * Maps one wind-direction transfer object to a single-element list of WeatherHistoryData, using
 * the resolution given at construction.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

import org.joda.time.DateTime

internal class TychoClientWindRequestDirectionRequestClosure(
    private val resolution: String?,
    private val since: DateTime,
    private val until: DateTime
) : Function<WeatherHistoryDataTO, List<WeatherHistoryData>> {
    override fun apply(data: WeatherHistoryDataTO): List<WeatherHistoryData> {
        // The since and until read from the transfer object are overwritten with the requested
        // window, so the result reports the range that was asked for.
        val result = WeatherHistoryData(data, resolution).apply {
            this.since = this@TychoClientWindRequestDirectionRequestClosure.since
            this.until = this@TychoClientWindRequestDirectionRequestClosure.until
        }
        return listOf(result)
    }
}
