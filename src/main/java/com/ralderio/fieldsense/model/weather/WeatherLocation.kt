/*
 * Holds a latitude and longitude pair, and either coordinate may be null.
 */
package com.ralderio.fieldsense.model.weather

data class WeatherLocation(
    var latitude: Double?,
    var longitude: Double?
)
