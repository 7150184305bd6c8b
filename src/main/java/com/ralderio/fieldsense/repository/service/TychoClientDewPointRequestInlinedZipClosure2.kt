/*
 * Zip function that pairs two transfer objects as WeatherHistoryData built with the shared
 * resolution; unlike the four-way variant, neither entry gets the true argument.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.BiFunction

class TychoClientDewPointRequestInlinedZipClosure2 constructor(private val resolution: String?): BiFunction<WeatherHistoryDataTO, WeatherHistoryDataTO, Pair<WeatherHistoryData, WeatherHistoryData>> {
    override fun apply(t1: WeatherHistoryDataTO, t2: WeatherHistoryDataTO): Pair<WeatherHistoryData, WeatherHistoryData> {
        return Pair(
                WeatherHistoryData(t1, resolution),
                WeatherHistoryData(t2, resolution))
    }
}
