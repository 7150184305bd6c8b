/*
 * Completion action that calls leave on the dispatch group it was constructed with.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.utils.DispatchGroup
import io.reactivex.functions.Action

internal class SprayingAnalysisFetchDataClosure8(private val group: DispatchGroup) : Action {
    override fun run() {
        group.leave()
    }
}
