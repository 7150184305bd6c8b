/*
 * Builds a single-item history list from one transfer object and sets its resolution and
 * since/until window.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

import org.joda.time.DateTime

internal class TychoClientWindRequestClosure6(val resolution: String?,
                                                    val since: DateTime,
                                                    val until: DateTime) : Function<WeatherHistoryDataTO, List<WeatherHistoryData>> {

    override fun apply(data: WeatherHistoryDataTO): List<WeatherHistoryData> {
        WeatherHistoryData(data, resolution).apply {
            // The qualified this picks the closure's fields, because a bare since would read the
            // new object's own property.
            this.since = this@TychoClientWindRequestClosure6.since
            this.until = this@TychoClientWindRequestClosure6.until
            return listOf(this)
        }
    }
}
