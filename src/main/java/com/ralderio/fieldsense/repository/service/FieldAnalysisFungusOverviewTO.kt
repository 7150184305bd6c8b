/*
 * Holds a nullable risk and progress plus non-null start and end strings.
 */
package com.ralderio.fieldsense.repository.service

data class FieldAnalysisFungusOverviewTO(
    val risk: String?,
    val progress: Float?,
    val analysisStart: String,
    val analysisEnd: String
)
