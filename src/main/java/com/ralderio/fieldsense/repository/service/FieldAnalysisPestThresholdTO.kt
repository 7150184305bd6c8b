/*
 * The float value is fixed, while risk and generation are nullable and can be reassigned after
 * construction.
 */
package com.ralderio.fieldsense.repository.service

data class FieldAnalysisPestThresholdTO(
    val value: Float,
    var risk: String?,
    var generation: Int?
)
