/*
 * Base for weather regions, holding an optional sensor type, window start, end, size and step, and
 * a cluster list each subclass supplies.
 */
package com.ralderio.fieldsense.model.weather

abstract class WeatherRegion {
    var sensor: NetworkSensorType? = null

    val windowStart: String? = null
    val windowEnd: String? = null
    val windowSizeMinutes: Int? = null
    val windowStepMinutes: Int? = null

    abstract val clusters: List<WeatherCluster>
}
