/*
 * Success consumer that forwards the emitted list to the completion callback, passing null as the
 * error argument.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientGddRequestClosure2 constructor(private val completion: (List<WeatherHistoryData>, Throwable?) -> Unit): Consumer<List<WeatherHistoryData>> {
    override fun accept(list: List<WeatherHistoryData>) {
        completion(list, null)
    }
}
