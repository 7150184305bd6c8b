/*
 * Invokes the supplied timeout-start callback each time it accepts a Disposable, which is ignored
 * and may be null.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class KanisaClientDoVersionCheckClosure(private val startTimeoutHandler: () -> Unit): Consumer<Disposable?> {

    override fun accept(disposable: Disposable?) {
        startTimeoutHandler.invoke()
    }
}
