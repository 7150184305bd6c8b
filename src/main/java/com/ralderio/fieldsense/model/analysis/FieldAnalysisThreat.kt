/*
 * Describes one analysed threat by its fixed type, with a risk and a progress that can change.
 */
package com.ralderio.fieldsense.model.analysis

interface FieldAnalysisThreat {
    val type: Threat
    var risk: Risk?
    var progress: Float?
}
