/*
 * Error consumer that stores the failure in the shared reference; a later error overwrites an
 * earlier one, so only the last is kept.
 */
package com.ralderio.fieldsense.model.analysis

import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicReference

internal class SprayingAnalysisRequestWeatherHistoryDataForWindClosure4(private val error: AtomicReference<Throwable?>) : Consumer<Throwable> {
    override fun accept(element: Throwable) {
        error.set(element)
    }
}
