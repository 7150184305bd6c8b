/*
 * Maps each farm analysis transfer object to a FarmAnalysis model by passing it to the
 * constructor.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.FarmAnalysis
import io.reactivex.functions.Function

internal object KanisaClientGetFarmAnalysisClosure: Function<FarmAnalysisTO,FarmAnalysis> {

    override fun apply(it: FarmAnalysisTO) = FarmAnalysis(it)
}
