/*
 * Hands a successful history list to the completion callback, with null as the error argument.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientSensorRequestClosure2(val completion: (List<WeatherHistoryData>, Throwable?) -> Unit) : Consumer<List<WeatherHistoryData>> {

    override fun accept(response: List<WeatherHistoryData>) {
        completion(response, null)
    }
}
