/*
 * Region whose clusters are typed as temporal clusters, with an empty list by default.
 */
package com.ralderio.fieldsense.model.weather

data class WeatherRegionTemporal(
    override val clusters: List<WeatherClusterTemporal> = emptyList()
) : WeatherRegion()
