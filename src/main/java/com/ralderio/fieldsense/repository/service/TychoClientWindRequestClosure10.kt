/*
 * Records an error in the shared reference; each later error overwrites the one before it.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicReference

internal class TychoClientWindRequestClosure10(val error: AtomicReference<Throwable?>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        error.set(e)
    }
}
