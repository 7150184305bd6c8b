/*
 * Cluster subtype that holds a list of median float values, empty until assigned.
 */
package com.ralderio.fieldsense.model.weather

class WeatherClusterTemporal : WeatherCluster() {
    var median: List<Float> = emptyList()
}
