/*
 * Adapts a TychoService into a six-argument function that requests cluster values for a region and
 * returns the service's Single unchanged.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionValue

import io.reactivex.Single

/** Function reference to [TychoService.fetchWeatherClusterValue]. */
internal class TychoClientGetRegionRequestClosure3(private val receiver: TychoService) :
        (String, Int, Double?, Double?, Double?, Double?) -> Single<WeatherRegionValue> {
    override fun invoke(sensor: String, level: Int, north: Double?, south: Double?, west: Double?, east: Double?): Single<WeatherRegionValue> {
        // Sensor, level and the four nullable bounds are forwarded in the same order.
        return receiver.fetchWeatherClusterValue(sensor, level, north, south, west, east)
    }
}
