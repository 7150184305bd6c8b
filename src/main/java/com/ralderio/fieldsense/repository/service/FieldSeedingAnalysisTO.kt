/*
 * Bundles an optional seeding analysis result with a list of weather history points.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.analysis.FieldAnalysisSeeding

data class FieldSeedingAnalysisTO(
    val overview: FieldAnalysisSeeding?,
    val values: List<WeatherHistoryPoint>
)
