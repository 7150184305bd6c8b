/*
 * Calls onSubscribe when a subscription starts; the disposable is ignored and not kept.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class TychoClientSensorRequestClosure(val onSubscribe: () -> Unit) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        onSubscribe()
    }
}
