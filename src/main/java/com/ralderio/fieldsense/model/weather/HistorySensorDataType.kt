/*
 * Lists the fourteen kinds of data that a HistorySensor can be tagged with.
 */
package com.ralderio.fieldsense.model.weather

enum class HistorySensorDataType {
    AIR_TEMP,
    SOIL_TEMP,
    WIND,
    WIND_MAX,
    HUMIDITY,
    UV,
    LUX,
    PRESSURE,
    RAIN,
    AIR_SOIL_TEMP,
    GDD,
    DEW_POINT,
    EVAPORATION,
    WIND_DIRECTION,
}
