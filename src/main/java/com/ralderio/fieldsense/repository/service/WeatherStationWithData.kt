package com.ralderio.fieldsense.repository.service

/**
 * Single device entry in weatherstations response.
 *
 */
data class WeatherStationWithData(
    val id: String,
    val label: String,
    val claimedSince: String?,
    val status: String?,
    val location: LocationTO?,
    val dataStart: String?,
    val current: ReadingResponse?
)
