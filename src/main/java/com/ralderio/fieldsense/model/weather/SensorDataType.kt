/*
 * Lists the measurement kinds a Sensor can be tagged with.
 */
package com.ralderio.fieldsense.model.weather

enum class SensorDataType {
    AIR_TEMPERATURE,
    SOIL_TEMPERATURE,
    WIND_SPEED,
    WIND_GUST,
    PRECIPITATION,
    AIR_PRESSURE,
    HUMIDITY,
    LUMINOSITY,
    UV_INDEX,
}
