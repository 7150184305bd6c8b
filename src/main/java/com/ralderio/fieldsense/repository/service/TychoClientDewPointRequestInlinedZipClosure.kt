/*
 * Zip function that combines four transfer objects into one ZipWeatherHistoryData, converting each
 * into WeatherHistoryData with the same resolution.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.view.fragments.weather.data.ZipWeatherHistoryData
import io.reactivex.functions.Function4

class TychoClientDewPointRequestInlinedZipClosure constructor(private val resolution: String?): Function4<WeatherHistoryDataTO, WeatherHistoryDataTO, WeatherHistoryDataTO, WeatherHistoryDataTO, ZipWeatherHistoryData> {
    override fun apply(t1: WeatherHistoryDataTO, t2: WeatherHistoryDataTO, t3: WeatherHistoryDataTO, t4: WeatherHistoryDataTO): ZipWeatherHistoryData {
        // Position matters: t1 to t4 map in order, and only the third and fourth are built with
        // the extra true argument.
        return ZipWeatherHistoryData(
                WeatherHistoryData(t1, resolution),
                WeatherHistoryData(t2, resolution),
                WeatherHistoryData(t3, resolution, true),
                WeatherHistoryData(t4, resolution, true))
    }
}
