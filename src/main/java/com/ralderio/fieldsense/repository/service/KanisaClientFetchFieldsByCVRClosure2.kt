/*
 * Reports any accepted error to the completion callback as a failure, passing the error through.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class KanisaClientFetchFieldsByCVRClosure2(private val completion: (Boolean, Throwable?) -> Unit): Consumer<Throwable> {

    override fun accept(e: Throwable) = completion(false, e)
}
