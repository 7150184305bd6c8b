/*
 * Sowing analysis with mutable crop, percent, stability and state, plus a per-point analyse that
 * returns a SowingState.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint

interface ISowingAnalysis : IAnalysisItem {

    var cropSowing: CropSowing
    var percent: Float
    var stable: Float
    var sowingState: SowingState

    fun analyse(point: WeatherHistoryPoint): SowingState
}
