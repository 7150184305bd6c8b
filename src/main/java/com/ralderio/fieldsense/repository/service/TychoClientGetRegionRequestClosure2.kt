package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionRain

import io.reactivex.Single

/** Function reference to [TychoService.fetchWeatherRainRegion]. */
internal class TychoClientGetRegionRequestClosure2(private val receiver: TychoService) :
        (String, Int, Double?, Double?, Double?, Double?) -> Single<WeatherRegionRain> {
    override fun invoke(p1: String, p2: Int, p3: Double?, p4: Double?, p5: Double?, p6: Double?): Single<WeatherRegionRain> {
        return (receiver as TychoService).fetchWeatherRainRegion(p1, p2, p3, p4, p5, p6)
    }
}
