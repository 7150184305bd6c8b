/*
 * Fungal threat, holding progress as a fraction of 1.
 */
package com.ralderio.fieldsense.model.analysis

data class FieldAnalysisFungus(
    override val type: Threat,
    override var risk: Risk?,
    override var progress: Float?
) : FieldAnalysisThreat
