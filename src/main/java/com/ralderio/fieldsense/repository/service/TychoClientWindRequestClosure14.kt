/*
 * Error consumer that only logs the throwable through Timber.wtf and otherwise swallows it.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object TychoClientWindRequestClosure14 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.wtf("ignore error: $e")
    }
}
