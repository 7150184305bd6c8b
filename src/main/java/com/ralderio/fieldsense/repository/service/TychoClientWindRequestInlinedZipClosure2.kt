/*
 * Wind-flow twin of the sensor zip step: two inputs become an actual/comparison pair that shares
 * one resolution.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.BiFunction

/**
 * [BiFunction] that combines two [WeatherHistoryDataTO] results into a [Pair] of [WeatherHistoryData].
 */
class TychoClientWindRequestInlinedZipClosure2<T1, T2, R>(val resolution: String?) : BiFunction<T1, T2, R> {

    override fun apply(o1: T1, o2: T2): R {
        // o1 becomes the actual series and o2 the flagged comparison series, and inputs of any
        // other type fail the cast.
        val requestResult = o2 as WeatherHistoryDataTO
        val actualResult = o1 as WeatherHistoryDataTO
        val result = Pair(
                WeatherHistoryData(actualResult, resolution),
                WeatherHistoryData(requestResult, resolution, comparison = true)
        )
        return result as R
    }
}
