/*
 * Detail of one pest, copied from its transfer object; the risk name is mapped to PestRisk.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.FieldAnalysisPestOverviewTO

import java.io.Serializable

class FieldAnalysisPestOverview(to: FieldAnalysisPestOverviewTO) : Serializable {

    val type = to.type

    val base = to.base

    /**
     * The risk must not be null and must name a PestRisk constant, or valueOf throws.
     */
    val risk = to.risk.let { PestRisk.valueOf(it) }

    val gdd = to.gdd

    /**
     * Stays 0 when the service sends no progress.
     */
    var progress = 0f

    val generation = to.generation

    init {
        to.progress?.let {
            progress = it
        }
    }

}
