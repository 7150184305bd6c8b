/*
 * Runs the onSubscribe callback when RxJava delivers the subscription's Disposable; the Disposable
 * itself is ignored.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class TychoClientDewPointRequestClosure constructor(private val onSubscribe: () -> Unit): Consumer<Disposable> {
    override fun accept(t: Disposable) {
        onSubscribe()
    }
}
