package com.ralderio.fieldsense.repository.service

/**
 * Simple response returned when a weather station is claimed.
 *
 */
data class WeatherStationResponse(
    val deviceId: String,
    val claimedAt: String
)
