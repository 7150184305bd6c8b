/*
 * Holds one field's summarised weather figures: air and soil temperature ranges, rain, and growth,
 * frost and degree-day counts.
 */
package com.ralderio.fieldsense.model.analysis

data class FieldAnalysisSummary(
    var airTempMin: Float?,
    var airTempMax: Float?,
    var soilTempMin: Float?,
    var soilTempMax: Float?,
    var rain: Float?,
    val growthDays: Int?,
    val frostDays: Int?,
    val degreeDays: Float?
)
