package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionTemporal

import io.reactivex.Single

import kotlin.jvm.functions.Function6
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

/** Function reference to [TychoService.fetchWeatherTemporalRegion]. */
internal class TychoClientGetRegionRequestClosure(receiver: TychoService) :
        FunctionReference(6, receiver), Function6<String, Int, Double?, Double?, Double?, Double?, Single<WeatherRegionTemporal>> {
    override fun getSignature(): String {
        return "fetchWeatherTemporalRegion(Ljava/lang/String;ILjava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;)Lio/reactivex/Single;"
    }

    override val name: String
        get() = "fetchWeatherTemporalRegion"
    override val owner: KDeclarationContainer
        get() = TychoService::class

    override fun invoke(p1: String, p2: Int, p3: Double?, p4: Double?, p5: Double?, p6: Double?): Single<WeatherRegionTemporal> {
        return (receiver as TychoService).fetchWeatherTemporalRegion(p1, p2, p3, p4, p5, p6)
    }
}
