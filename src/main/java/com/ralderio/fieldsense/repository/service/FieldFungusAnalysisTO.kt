/*
 * Fungus analysis result: an overview plus lists of thresholds, values and treatments.
 */
package com.ralderio.fieldsense.repository.service

/**
 * Only overview is required; the three lists default to empty, so callers may omit them.
 */
data class FieldFungusAnalysisTO(
    val overview: FieldAnalysisFungusOverviewTO,
    val thresholds: List<FieldAnalysisFungusThresholdTO> = emptyList(),
    val values: List<WeatherFungusPointTO> = emptyList(),
    val treatments: List<TreatmentTO> = emptyList()
)
