/*
 * Pest analysis exposing a nullable current threshold and progress toward the next one.
 */
package com.ralderio.fieldsense.model.analysis

interface IPestAnalysis : IAnalysisItem {

    val currentThreshold: CropPestThreshold?

    fun getProgressTowardsNextThreshold(): Float
}
