/*
 * Pest analysis result: an optional overview, thresholds and weather history points.
 */
package com.ralderio.fieldsense.repository.service

/**
 * No list has a default here, so thresholds and values must always be passed.
 */
data class FieldPestAnalysisTO(
    val overview: FieldAnalysisPestOverviewTO?,
    val thresholds: List<FieldAnalysisPestThresholdTO>,
    val values: List<WeatherHistoryPoint>
)
