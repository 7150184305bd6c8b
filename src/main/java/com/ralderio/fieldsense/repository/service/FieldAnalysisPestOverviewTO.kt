/*
 * Immutable record in which only progress and generation may be null.
 */
package com.ralderio.fieldsense.repository.service

data class FieldAnalysisPestOverviewTO(
    val type: String,
    val base: Float,
    val risk: String,
    val gdd: Float,
    val progress: Float?,
    val generation: Int?
)
