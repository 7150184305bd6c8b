package com.ralderio.fieldsense.repository.service

/**
 * Response listing weather stations.
 *
 */
data class WeatherStationsResponse(
    val devices: List<WeatherStationWithData>
)
