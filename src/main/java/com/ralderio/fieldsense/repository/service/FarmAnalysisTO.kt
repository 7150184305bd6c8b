/*
 * Immutable wrapper around a list of FieldAnalysisTO entries.
 */
package com.ralderio.fieldsense.repository.service

data class FarmAnalysisTO(
    val fields: List<FieldAnalysisTO>,
)
