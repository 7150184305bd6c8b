/*
 * Builds a FieldAnalysis from each field analysis transfer object, attaching the field id fixed at
 * construction.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.FieldAnalysis
import io.reactivex.functions.Function

internal class KanisaClientGetFieldAnalysisOverviewClosure(private val fieldId: Long): Function<FieldAnalysisTO,FieldAnalysis> {

    override fun apply(analysis: FieldAnalysisTO) = FieldAnalysis(analysis, fieldId)
}
