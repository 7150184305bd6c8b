/*
 * Transfer object bundling one field's analysis: season, current state, seeding, pest and septoria
 * threats, and summary.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.FieldAnalysisCurrent
import com.ralderio.fieldsense.model.analysis.FieldAnalysisSeeding
import com.ralderio.fieldsense.model.analysis.FieldAnalysisSummary

/**
 * All properties are nullable; only pests and septoria are var, so they can be reassigned after
 * construction.
 */
data class FieldAnalysisTO(
    val fieldId: Long?,
    val season: FieldAnalysisSeasonTO?,

    val current: FieldAnalysisCurrent?,
    val seeding: FieldAnalysisSeeding?,
    var pests: MutableList<FieldAnalysisPestTO>?,
    var septoria: FieldAnalysisFungusTO?,

    val summary: FieldAnalysisSummary?,
)
