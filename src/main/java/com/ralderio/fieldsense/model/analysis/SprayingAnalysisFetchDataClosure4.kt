/*
 * No-op action for places where an RxJava Action is required.
 */
package com.ralderio.fieldsense.model.analysis

import io.reactivex.functions.Action

internal object SprayingAnalysisFetchDataClosure4 : Action {
    override fun run() {
    }
}
