package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.weather.WeatherRegionValue

import io.reactivex.Single

import kotlin.jvm.functions.Function6
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

/** Function reference to [TychoService.fetchWeatherClusterValue]. */
internal class TychoClientGetRegionRequestClosure3(receiver: TychoService) :
        FunctionReference(6, receiver), Function6<String, Int, Double?, Double?, Double?, Double?, Single<WeatherRegionValue>> {
    override fun getSignature(): String {
        return "fetchWeatherClusterValue(Ljava/lang/String;ILjava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;Ljava/lang/Double;)Lio/reactivex/Single;"
    }

    override val name: String
        get() = "fetchWeatherClusterValue"
    override val owner: KDeclarationContainer
        get() = TychoService::class

    override fun invoke(p1: String, p2: Int, p3: Double?, p4: Double?, p5: Double?, p6: Double?): Single<WeatherRegionValue> {
        return (receiver as TychoService).fetchWeatherClusterValue(p1, p2, p3, p4, p5, p6)
    }
}
