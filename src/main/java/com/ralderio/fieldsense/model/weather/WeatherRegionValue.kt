/*
 * Region whose clusters are typed as single-value clusters, with an empty list by default.
 */
package com.ralderio.fieldsense.model.weather

data class WeatherRegionValue(
    override val clusters: List<WeatherClusterValue> = emptyList()
) : WeatherRegion()
