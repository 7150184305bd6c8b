/*
 * Converts each fungus analysis transfer object into a FungusAnalysis model through its
 * constructor.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import io.reactivex.functions.Function

internal object KanisaClientGetFieldSeptoriaAnalysisClosure: Function<FieldFungusAnalysisTO,FungusAnalysis> {

    override fun apply(analysis: FieldFungusAnalysisTO) = FungusAnalysis(analysis)
}
