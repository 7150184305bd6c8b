package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.repository.service.WeatherHistoryData

/**
 * Data model bundling several weather history data sets
 *
 * @param w5 OPTIONAL! May be null
 */
data class ZipWeatherHistoryData(
    val w1: WeatherHistoryData,
    val w2: WeatherHistoryData,
    val w3: WeatherHistoryData,
    val w4: WeatherHistoryData,
    val w5: WeatherHistoryData? = null
)
