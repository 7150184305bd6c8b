package com.ralderio.fieldsense.model.analysis

/**
 * Contract each threat fulfils: parse a risk name into a Risk and report its threat category.
 */
interface ThreatInterface {
    fun getRisk(risk: String): Risk

    val threatType: ThreatType
}
