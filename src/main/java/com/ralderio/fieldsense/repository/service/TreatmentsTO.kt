/*
 * Holds a read-only list of TreatmentTO records that cannot be reassigned.
 */
package com.ralderio.fieldsense.repository.service

data class TreatmentsTO(
    val treatments: List<TreatmentTO>
)
