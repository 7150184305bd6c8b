/*
 * Turns a pair of WeatherHistoryData into a two-element list in pair order, after setting since
 * and until on the first and newSince and newUntil on the second.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function
import org.joda.time.DateTime

internal class TychoClientGddRequestObservableClosure2 constructor(private val since: DateTime, private val until: DateTime, private val newSince: DateTime, private val newUntil: DateTime): Function<Pair<WeatherHistoryData, WeatherHistoryData>, List<WeatherHistoryData>> {
    override fun apply(response: Pair<WeatherHistoryData, WeatherHistoryData>): List<WeatherHistoryData>  {
        val w1 = response.first
        w1.since = since
        w1.until = until

        val w2 = response.second
        w2.since = newSince
        w2.until = newUntil

        return listOf(w1, w2)
    }
}
