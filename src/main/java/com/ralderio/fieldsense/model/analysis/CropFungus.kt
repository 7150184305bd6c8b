/*
 * Pairs a threat with start and end dates and its thresholds list.
 */
package com.ralderio.fieldsense.model.analysis

import org.joda.time.DateTime
import java.io.Serializable

data class CropFungus (
    val threat: Threat,
    var startDate: DateTime,
    var endDate: DateTime,
    val thresholds: List<CropFungusThreshold>
) : Serializable
