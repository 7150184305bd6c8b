/*
 * Base for weather clusters, carrying an optional WeatherLocation that stays null until set.
 */
package com.ralderio.fieldsense.model.weather

abstract class WeatherCluster {
    var location: WeatherLocation? = null
}
