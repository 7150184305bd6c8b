package com.ralderio.fieldsense.model.analysis

// Orders risks by ascending severity.
private object FieldAnalysisClosure7 : Comparator<Risk> {

    /**
     * Negative when risk is less severe, and zero for equal severities.
     */
    override fun compare(risk: Risk, other: Risk): Int {
        return risk.severity - other.severity
    }

}
