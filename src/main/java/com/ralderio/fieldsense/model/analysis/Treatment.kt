package com.ralderio.fieldsense.model.analysis

import org.joda.time.DateTime
import java.io.Serializable

/**
 * Serializable record of one treatment against a threat on a field and season; duration defaults
 * to 10 when omitted.
 */
data class Treatment(val id: Long, val fieldId: Long, val seasonId: Long, val timestamp: DateTime, val threat: Threat, val duration: Int = 10) : Serializable
