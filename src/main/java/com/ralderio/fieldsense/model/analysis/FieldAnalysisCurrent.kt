/*
 * Latest weather readings; the constructor converts the temperature, wind and rain units.
 */
package com.ralderio.fieldsense.model.analysis

data class FieldAnalysisCurrent(
        val timestamp: String?,
        var airTemp: Float?,
        var windAvg: Float?,
        var rain1h: Float?,
        val humidity: Int?
)
