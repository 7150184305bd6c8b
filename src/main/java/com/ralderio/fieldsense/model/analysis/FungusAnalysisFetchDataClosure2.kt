/*
 * Error handler for an Rx subscription: on any error it reports failure through the completion
 * callback, then clears every subscription held in the shared container.
 */
package com.ralderio.fieldsense.model.analysis

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicReference

internal class FungusAnalysisFetchDataClosure2(val completion: (Boolean) -> Unit, val disposables: AtomicReference<CompositeDisposable?>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        completion(false)
        (disposables.get() as CompositeDisposable).clear()
    }
}
