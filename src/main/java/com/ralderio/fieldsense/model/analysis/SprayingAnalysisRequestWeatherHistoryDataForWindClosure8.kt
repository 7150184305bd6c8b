/*
 * Error consumer that keeps the failure from propagating, only writing it to the log at the
 * highest severity.
 */
package com.ralderio.fieldsense.model.analysis

import io.reactivex.functions.Consumer
import timber.log.Timber

// ignore, just log
internal object SprayingAnalysisRequestWeatherHistoryDataForWindClosure8 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.wtf("ignore error: $e")
    }
}
