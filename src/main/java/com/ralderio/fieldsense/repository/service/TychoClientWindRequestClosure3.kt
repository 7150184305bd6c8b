/*
 * Turns a pair of transfer objects into a two-item history list in pair order, giving each the
 * same resolution and the same since/until window.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

import org.joda.time.DateTime

internal class TychoClientWindRequestClosure3(val resolution: String?,
                                                    val since: DateTime,
                                                    val until: DateTime) : Function<Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>, List<WeatherHistoryData>> {

    override fun apply(data: Pair<WeatherHistoryDataTO, WeatherHistoryDataTO>): List<WeatherHistoryData> {
        // toList keeps first before second, and neither item is marked as a comparison series.
        return data.toList().map {
            WeatherHistoryData(it, resolution).apply {
                this.since = this@TychoClientWindRequestClosure3.since
                this.until = this@TychoClientWindRequestClosure3.until
            }
        }
    }
}
