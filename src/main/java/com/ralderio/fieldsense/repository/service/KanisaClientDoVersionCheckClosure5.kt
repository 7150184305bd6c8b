/*
 * Routes a version-check error to exactly one of two callbacks.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.repository.service.config.NoContentException
import io.reactivex.functions.Consumer
import timber.log.Timber

internal class KanisaClientDoVersionCheckClosure5(private val onVersionValid: () -> Unit, private val fatalError: () -> Unit): Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // A NoContentException is treated as success: call onVersionValid and return, so neither
        // the fatal handling nor the logging runs.
        if (e is NoContentException) {
            onVersionValid.invoke()
            return
        }

        fatalError.invoke()
        Timber.e(e)
    }
}
