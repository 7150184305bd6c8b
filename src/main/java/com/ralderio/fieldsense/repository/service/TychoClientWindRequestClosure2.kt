/*
 * Stamps time windows on the four series of a zipped wind result and returns them as a list in w1
 * to w4 order.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.view.fragments.weather.data.ZipWeatherHistoryData

import io.reactivex.functions.Function

import org.joda.time.DateTime

internal class TychoClientWindRequestClosure2(val since: DateTime,
                                                    val until: DateTime,
                                                    val newSince: DateTime,
                                                    val newUntil: DateTime) : Function<ZipWeatherHistoryData, List<WeatherHistoryData>> {
    override fun apply(response: ZipWeatherHistoryData): List<WeatherHistoryData> {
        val w1 = response.w1
        // The first two series share the primary window, and the last two share the
        // newSince/newUntil window.
        w1.since = since
        w1.until = until
        val w2 = response.w2
        w2.since = since
        w2.until = until
        val w3 = response.w3
        w3.since = newSince
        w3.until = newUntil
        val w4 = response.w4
        w4.since = newSince
        w4.until = newUntil
        // The windows are set in place on the zipped objects before they are listed.
        return listOf(w1, w2, w3, w4)
    }
}
