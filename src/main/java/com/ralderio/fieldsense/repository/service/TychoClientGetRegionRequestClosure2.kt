/*
 * Adapts a TychoService into a six-argument function that fetches rain data for a region and
 * returns the service's Single unchanged.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionRain

import io.reactivex.Single

/** Function reference to [TychoService.fetchWeatherRainRegion]. */
internal class TychoClientGetRegionRequestClosure2(private val receiver: TychoService) :
        (String, Int, Double?, Double?, Double?, Double?) -> Single<WeatherRegionRain> {
    override fun invoke(sensor: String, level: Int, north: Double?, south: Double?, west: Double?, east: Double?): Single<WeatherRegionRain> {
        // The bounds keep their north, south, west, east order and may be null.
        return receiver.fetchWeatherRainRegion(sensor, level, north, south, west, east)
    }
}
