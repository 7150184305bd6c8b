/*
 * RxJava error consumer that ignores the Throwable and reports failure by calling completion with
 * false.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import io.reactivex.functions.Consumer

internal class AnalysisTabViewModelFetchAndAnalyseHeatDataClosure2(val completion: (Boolean) -> Unit) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        completion(false)
    }
}
