/*
 * Holds a crop type's base and optimal temperatures, measurement direction, stability, and start
 * and end dates, as serializable data.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.model.enums.CropType
import org.joda.time.DateTime
import java.io.Serializable

data class CropSowing (
    val cropType: CropType,
    val baseTemperature: Float,
    val optimalTemperature: Float,
    val measurementDirection: MeasurementDirection,
    val stability: Float,
    val startDate: DateTime,
    val endDate: DateTime
) : Serializable
