/*
 * Immutable pairing of a float value with a non-null risk string.
 */
package com.ralderio.fieldsense.repository.service

data class FieldAnalysisFungusThresholdTO(
    val value: Float,
    val risk: String
)
