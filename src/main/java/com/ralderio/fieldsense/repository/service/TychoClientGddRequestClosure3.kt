/*
 * Error consumer that reports a failure through the completion callback as an empty list plus the
 * throwable.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientGddRequestClosure3 constructor(private val completion: (List<WeatherHistoryData>, Throwable?) -> Unit): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        completion(emptyList(), e)
    }
}
