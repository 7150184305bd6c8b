/*
 * Adapts a TychoService into a plain six-argument function type, so the temporal region fetch can
 * be passed around as a value.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionTemporal

import io.reactivex.Single

/** Function reference to [TychoService.fetchWeatherTemporalRegion]. */
internal class TychoClientGetRegionRequestClosure(private val receiver: TychoService) :
        (String, Int, Double?, Double?, Double?, Double?) -> Single<WeatherRegionTemporal> {
    override fun invoke(sensor: String, level: Int, north: Double?, south: Double?, west: Double?, east: Double?): Single<WeatherRegionTemporal> {
        // Arguments go through in the same order, nulls included, with no checks.
        return receiver.fetchWeatherTemporalRegion(sensor, level, north, south, west, east)
    }
}
