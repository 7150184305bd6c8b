/*
 * Converts each seeding analysis transfer object into a FieldSeedingAnalysis model through its
 * constructor.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.FieldSeedingAnalysis
import io.reactivex.functions.Function

internal object KanisaClientGetFieldSeedingAnalysisClosure: Function<FieldSeedingAnalysisTO,FieldSeedingAnalysis> {

    override fun apply(analysis: FieldSeedingAnalysisTO) = FieldSeedingAnalysis(analysis)
}
