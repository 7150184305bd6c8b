/*
 * Cluster subtype that holds one optional float value, which is null until assigned.
 */
package com.ralderio.fieldsense.model.weather

class WeatherClusterValue : WeatherCluster() {
    var value: Float? = null
}
