package com.ralderio.fieldsense.repository.service

/**
 * Both crop and sowing are nullable strings, so either may be absent.
 */
data class FieldAnalysisSeasonTO(
    val crop: String?,
    val sowing: String?
)
