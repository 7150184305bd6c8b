/*
 * Cancels the supplied timeout when a string value arrives, ignoring the value, which may be null.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class KanisaClientDoVersionCheckClosure3(private val cancelTimeoutHandler: () -> Unit): Consumer<String> {

    override fun accept(t: String?) {
        cancelTimeoutHandler.invoke()
    }
}
