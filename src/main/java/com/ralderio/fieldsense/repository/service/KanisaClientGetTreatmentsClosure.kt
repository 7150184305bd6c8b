/*
 * Converts fetched treatments into Treatment models, copying the ids and duration, wrapping the
 * raw timestamp in a Joda DateTime and resolving the type string to a Threat.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.analysis.Treatment
import io.reactivex.functions.Function
import org.joda.time.DateTime

internal object KanisaClientGetTreatmentsClosure : Function<TreatmentsTO, List<Treatment>> {
    override fun apply(treatmentTO: TreatmentsTO): List<Treatment> {
        return treatmentTO.treatments.map {
            // Threat.valueOf throws IllegalArgumentException for a type string that names no
            // Threat constant, which fails the mapping of the whole list.
            Treatment(
                it.id,
                it.fieldId,
                it.seasonId,
                DateTime(it.timestamp),
                Threat.valueOf(it.type),
                it.duration)
        }
    }
}
