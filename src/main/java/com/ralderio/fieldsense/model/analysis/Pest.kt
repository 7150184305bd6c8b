/*
 * Serializable pest record holding a base temperature, an active date window, and lists of
 * generations and thresholds.
 */
package com.ralderio.fieldsense.model.analysis

import java.io.Serializable

import org.joda.time.DateTime

data class Pest (
    val pestType: Threat,
    val baseTemperature: Float,
    val startDate: DateTime,
    val endDate: DateTime,
    val generations: List<PestGeneration>,
    val thresholds: List<PestThreshold>
) : Serializable {}
