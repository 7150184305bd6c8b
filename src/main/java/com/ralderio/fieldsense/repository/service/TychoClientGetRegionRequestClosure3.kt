package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionValue

import io.reactivex.Single

/** Function reference to [TychoService.fetchWeatherClusterValue]. */
internal class TychoClientGetRegionRequestClosure3(private val receiver: TychoService) :
        (String, Int, Double?, Double?, Double?, Double?) -> Single<WeatherRegionValue> {
    override fun invoke(p1: String, p2: Int, p3: Double?, p4: Double?, p5: Double?, p6: Double?): Single<WeatherRegionValue> {
        return (receiver as TychoService).fetchWeatherClusterValue(p1, p2, p3, p4, p5, p6)
    }
}
