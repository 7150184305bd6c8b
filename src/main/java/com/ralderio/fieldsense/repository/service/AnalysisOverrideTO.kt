/*
 * Immutable data holding a field id, a season id and septoriaSince text.
 */
package com.ralderio.fieldsense.repository.service

data class AnalysisOverrideTO(
    val fieldId: Long,
    val seasonId: Long,
    val septoriaSince: String,
)
