/*
 * Stamps each half of an actual/comparison pair with its own time window and flattens the pair
 * into a two-item list, actual first.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

import org.joda.time.DateTime

/**
 * since and until bound the actual series, while newSince and newUntil bound the comparison
 * series.
 */
internal class TychoClientSensorRequestObservableClosure2(val since: DateTime,
                                                                val until: DateTime,
                                                                val newSince: DateTime,
                                                                val newUntil: DateTime) : Function<Pair<WeatherHistoryData, WeatherHistoryData>, List<WeatherHistoryData>> {

    override fun apply(response: Pair<WeatherHistoryData, WeatherHistoryData>): List<WeatherHistoryData> {
        response.let {
            val w1 = it.first
            // The objects are changed in place, so the instances held by the pair carry the
            // windows themselves.
            w1.since = since
            w1.until = until
            val w2 = it.second
            w2.since = newSince
            w2.until = newUntil
            return listOf(w1, w2)
        }
    }
}
