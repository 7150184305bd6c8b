/*
 * Describes a pest threat for one crop type, with base and maximum temperatures, start and end
 * dates, and thresholds.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.model.enums.CropType
import org.joda.time.DateTime
import java.io.Serializable

data class CropPest (
    val pestType: Threat,
    val cropType: CropType,
    val baseTemperature: Float,
    val maxTemperature: Float,
    val startDate: DateTime,
    val endDate: DateTime,
    val thresholds: List<CropPestThreshold>
) : Serializable
