/*
 * Converts each pest analysis transfer object into a FieldPestAnalysis model through its
 * constructor.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.FieldPestAnalysis
import io.reactivex.functions.Function

internal object KanisaClientGetFieldPestAnalysisClosure: Function<FieldPestAnalysisTO,FieldPestAnalysis> {

    override fun apply(analysis: FieldPestAnalysisTO) = FieldPestAnalysis(analysis)
}
