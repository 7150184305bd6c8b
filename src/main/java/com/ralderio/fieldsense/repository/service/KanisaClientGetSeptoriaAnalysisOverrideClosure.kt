/*
 * Builds an AnalysisOverride model straight from the septoria override transfer object, leaving
 * all field mapping to that constructor.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.AnalysisOverride
import io.reactivex.functions.Function

internal object KanisaClientGetSeptoriaAnalysisOverrideClosure : Function<AnalysisOverrideTO, AnalysisOverride> {
    override fun apply(overrideTO: AnalysisOverrideTO): AnalysisOverride {
        return AnalysisOverride(overrideTO)
    }
}
