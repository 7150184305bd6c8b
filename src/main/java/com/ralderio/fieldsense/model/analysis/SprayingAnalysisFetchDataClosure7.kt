/*
 * Subscribe hook that receives the subscription handle and deliberately does nothing with it.
 */
package com.ralderio.fieldsense.model.analysis

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object SprayingAnalysisFetchDataClosure7 : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
    }
}
