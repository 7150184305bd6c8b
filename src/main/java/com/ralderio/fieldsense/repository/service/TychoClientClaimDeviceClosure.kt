/*
 * On a claim response, reports the body's deviceId (null when there is no body), the HTTP status
 * code and a null error.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer
import retrofit2.Response

internal class TychoClientClaimDeviceClosure constructor(private val completion: (String?, Int?, Throwable?) -> Unit): Consumer<Response<WeatherStationResponse>> {
    override fun accept(t: Response<WeatherStationResponse>) {
        val body = t.body()
        completion.invoke(body?.deviceId, t.code(), null)
    }
}
