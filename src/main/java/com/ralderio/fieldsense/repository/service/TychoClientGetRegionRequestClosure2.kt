package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionRain

import io.reactivex.Single

import kotlin.jvm.functions.Function6
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

/** Function reference to [TychoService.fetchWeatherRainRegion]. */
internal class TychoClientGetRegionRequestClosure2(receiver: TychoService) :
        FunctionReference(6, receiver), Function6<String, Int, Double?, Double?, Double?, Double?, Single<WeatherRegionRain>> {
    override fun getSignature(): String {
        return "fetchWeatherRainRegion(Ljava/lang/String;ILjava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;)Lio/reactivex/Single;"
    }

    override val name: String
        get() = "fetchWeatherRainRegion"
    override val owner: KDeclarationContainer
        get() = TychoService::class

    override fun invoke(p1: String, p2: Int, p3: Double?, p4: Double?, p5: Double?, p6: Double?): Single<WeatherRegionRain> {
        return (receiver as TychoService).fetchWeatherRainRegion(p1, p2, p3, p4, p5, p6)
    }
}
