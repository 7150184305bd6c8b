/*
 * Region whose clusters are typed as rain clusters, with an empty list by default.
 */
package com.ralderio.fieldsense.model.weather

data class WeatherRegionRain(
    override val clusters: List<WeatherClusterRain> = emptyList()
) : WeatherRegion()
