package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionTemporal

import io.reactivex.Single

/** Function reference to [TychoService.fetchWeatherTemporalRegion]. */
internal class TychoClientGetRegionRequestClosure(private val receiver: TychoService) :
        (String, Int, Double?, Double?, Double?, Double?) -> Single<WeatherRegionTemporal> {
    override fun invoke(p1: String, p2: Int, p3: Double?, p4: Double?, p5: Double?, p6: Double?): Single<WeatherRegionTemporal> {
        return (receiver as TychoService).fetchWeatherTemporalRegion(p1, p2, p3, p4, p5, p6)
    }
}
