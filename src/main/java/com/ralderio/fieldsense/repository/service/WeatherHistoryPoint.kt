/*
 * Holds one timestamped reading whose value may be numeric, text or null, with typed views of it.
 */
package com.ralderio.fieldsense.repository.service

import org.joda.time.DateTime
import java.io.Serializable

/**
 * Value Object used as server response for weather history data points.
 *
 */
data class WeatherHistoryPoint constructor(
    var timestamp: DateTime, var value: Any?,
) : Serializable {
    /**
     * Converts Double or Int to Float; strings, null or other types give null.
     */
    val floatValue: Float? get() {
        return when (value) {
            is Double -> (value as Double).toFloat()
            is Int -> (value as Int).toFloat()
            is Float -> value as Float
            else -> null
        }
    }

    val stringValue: String? get() {
        // Safe cast yields null for numeric values instead of throwing.
        return value as? String
    }
}
