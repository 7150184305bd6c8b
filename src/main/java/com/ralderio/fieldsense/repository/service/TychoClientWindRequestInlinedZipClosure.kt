/*
 * Four-way zip step for wind requests that casts each input to a transfer object and packs them
 * into ZipWeatherHistoryData with one shared resolution.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.view.fragments.weather.data.ZipWeatherHistoryData

import io.reactivex.functions.Function4

class TychoClientWindRequestInlinedZipClosure<T1, T2, T3, T4, R>(val resolution: String?) : Function4<T1, T2, T3, T4, R> {
    override fun apply(t1: T1, t2: T2, t3: T3, t4: T4): R {
        // Order matters: t1 and t2 fill the first two slots as non-comparison series, and t3 and
        // t4 fill the last two, flagged as comparison.
        val yRequestResult = t4 as WeatherHistoryDataTO
        val ryRequestResult = t3 as WeatherHistoryDataTO
        val xRequestResult = t2 as WeatherHistoryDataTO
        val rxRequestResult = t1 as WeatherHistoryDataTO
        return ZipWeatherHistoryData(
                WeatherHistoryData(rxRequestResult, resolution),
                WeatherHistoryData(xRequestResult, resolution),
                WeatherHistoryData(ryRequestResult, resolution, comparison = true),
                WeatherHistoryData(yRequestResult, resolution, comparison = true)
        ) as R
    }
}
