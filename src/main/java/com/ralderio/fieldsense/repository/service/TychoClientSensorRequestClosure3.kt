/*
 * On error, calls completion with an empty list plus the throwable, so the list argument is never
 * null.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientSensorRequestClosure3(val completion: (List<WeatherHistoryData>, Throwable?) -> Unit) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        completion(emptyList(), e)
    }
}
