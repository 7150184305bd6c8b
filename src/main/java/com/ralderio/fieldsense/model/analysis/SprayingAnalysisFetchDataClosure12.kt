/*
 * Final step of a fetch: clears every subscription held in the shared container, then always
 * reports success to the completion callback.
 */
package com.ralderio.fieldsense.model.analysis

import io.reactivex.disposables.CompositeDisposable

internal class SprayingAnalysisFetchDataClosure12(private val disposables: CompositeDisposable, private val completion: (success: Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        disposables.clear()

        completion(true)
    }
}
