/*
 * Cancels the supplied timeout whenever an error is accepted; the Throwable itself is not
 * inspected.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class KanisaClientDoVersionCheckClosure2(private val cancelTimeoutHandler: () -> Unit): Consumer<Throwable> {

    override fun accept(e: Throwable) {
        cancelTimeoutHandler.invoke()
    }
}
