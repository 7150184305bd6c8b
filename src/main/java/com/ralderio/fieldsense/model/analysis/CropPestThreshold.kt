/*
 * Ties a PestRisk to minValue, nullable maxValue and generation (default 1).
 */
package com.ralderio.fieldsense.model.analysis

import java.io.Serializable

data class CropPestThreshold (
    val risk: PestRisk,
    val minValue: Float,
    val maxValue: Float?,
    val generation: Int = 1
) : Serializable
