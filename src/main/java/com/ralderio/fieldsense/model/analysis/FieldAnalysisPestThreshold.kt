/*
 * One risk threshold of a pest; a missing risk falls back to NONE.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.FieldAnalysisPestThresholdTO

import java.io.Serializable

class FieldAnalysisPestThreshold(to: FieldAnalysisPestThresholdTO) : Serializable {

    var risk: PestRisk = PestRisk.NONE

    val value = to.value

    var generation = to.generation

    init {
        // A risk name that is not a PestRisk constant makes valueOf throw.
        to.risk?.let { risk = PestRisk.valueOf(it) }
    }
}
