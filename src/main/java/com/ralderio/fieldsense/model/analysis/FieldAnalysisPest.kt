/*
 * Pest threat, holding progress as the service sends it.
 */
package com.ralderio.fieldsense.model.analysis

data class FieldAnalysisPest(
        override val type: Threat,
        override var risk: Risk?,
        override var progress: Float?
) : FieldAnalysisThreat
