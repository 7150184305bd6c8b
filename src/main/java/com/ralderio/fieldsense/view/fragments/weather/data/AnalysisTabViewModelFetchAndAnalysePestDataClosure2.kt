/*
 * RxJava error consumer that drops the Throwable and signals the error by passing null to
 * completion.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import io.reactivex.functions.Consumer

internal class AnalysisTabViewModelFetchAndAnalysePestDataClosure2(val completion: (Nothing?) -> Unit) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        completion(null)
    }
}
