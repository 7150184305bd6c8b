/*
 * Error consumer for a device claim that reports only the throwable, with a null device id and a
 * null status code.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientClaimDeviceClosure2 constructor(private val completion: (String?, Int?, Throwable?) -> Unit): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        completion.invoke(null, null, t)
    }
}
