/*
 * Forwards any accepted error to the captured Completable emitter, which fails that Completable.
 */
package com.ralderio.fieldsense.repository.service

import io.reactivex.CompletableEmitter
import io.reactivex.functions.Consumer

internal class KanisaClientGetFarmsClosure1x2(private val emitter: CompletableEmitter): Consumer<Throwable> {

    override fun accept(e: Throwable) = emitter.onError(e)
}
