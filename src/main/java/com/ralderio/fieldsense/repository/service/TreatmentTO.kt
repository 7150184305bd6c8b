/*
 * Immutable record tying a treatment to field and season ids; it implements java.io.Serializable.
 */
package com.ralderio.fieldsense.repository.service

import java.io.Serializable

data class TreatmentTO(
    val id: Long,
    val fieldId: Long,
    val seasonId: Long,
    val timestamp: String,
    val type: String,
    val duration: Int
) : Serializable
