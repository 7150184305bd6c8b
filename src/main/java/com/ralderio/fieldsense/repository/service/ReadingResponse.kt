/*
 * Holds one sensor reading as nullable fields; only wind and windMax are var, so holders may
 * overwrite them.
 */
package com.ralderio.fieldsense.repository.service

data class ReadingResponse(
    val timestamp: String?,
    val pressureTrend: String?,
    val humidity: Int?,
    val airTemp: Float?,
    val soilTemp: Float?,
    val pressure: Float?,
    val uv: Float?,
    var wind: Float?,
    var windMax: Float?,
    val rain1H: Float?,
    val rainAcc: Float?,
    val lux: Int?,
    val windDirection: String?
)
