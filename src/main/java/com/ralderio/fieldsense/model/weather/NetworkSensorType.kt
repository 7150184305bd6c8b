/*
 * Pairs each network sensor kind with a string value; RAIN_ACC and RAIN share one value.
 */
package com.ralderio.fieldsense.model.weather

enum class NetworkSensorType(val value: String) {
    WIND_AVG("WIND_AVG"),
    RAIN_ACC("RAIN_24H"),
    RAIN("RAIN_24H"),
    AIRTEMP_24h("AIR_TEMP_24H"),
    SOILTEMP_24h("SOIL_TEMP_24H")
}
