/*
 * On any error the completion callback gets false, and the throwable itself is dropped.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

internal class TychoClientReplaceDeviceClosure3(val completion: (Boolean) -> Unit) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        completion(false)
    }
}
