/*
 * Subscribe hook that calls enter on the shared dispatch group as soon as a request is subscribed,
 * before it can emit or complete.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.utils.DispatchGroup
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class SprayingAnalysisRequestWeatherHistoryDataForWindClosure(private val group: DispatchGroup) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        group.enter()
    }
}
