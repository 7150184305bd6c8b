/*
 * Rain cluster holding an optional accumulated maximum and a list of maxima, empty by default.
 */
package com.ralderio.fieldsense.model.weather

class WeatherClusterRain : WeatherCluster() {

    var accumulatedMax: Float? = null
    var max: List<Float> = listOf()
}
