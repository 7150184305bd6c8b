/*
 * Builds three color scales (rain, temperature, wind) as lists of value ranges, and picks the
 * range that contains a given sensor reading. Each range holds a fill color and a paired contrast
 * color. All bounds go through the shared UnitConverter while the object is built, so readings
 * must already be in the user's units. Property initializers and init blocks run top to bottom, so
 * unitConverter is ready before any scale uses it. getInterval is the only lookup; it chooses a
 * list by sensor type and returns its first matching range.
 */
package com.ralderio.fieldsense.logic.weather.network

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.utils.UnitConverter

/**
 * Color scales for the weather map.
 * All bounds are converted to the user's units on creation.
 */

class NetworkColorScales {

    /**
     * One range, inclusive at min and exclusive at max. The fields are var, so changing a returned
     * Interval changes the shared scale entry for later lookups.
     */
    data class Interval(var min: Float, var max: Float, var color: String, var contrast: String)

    /**
     * Must stay declared above rainScale, whose initializer reads it. Each conversion result is
     * unwrapped with !!, so a null from the converter fails construction with a
     * NullPointerException.
     */
    val unitConverter = UnitConverter.getInstance(FieldSenseApplication.getInstance())

    /**
     * Filled by the second init block. Its rows run from at least 30 down to the 0 to 2 range,
     * before conversion.
     */
    var windScale: List<Interval> = emptyList()
    /**
     * Filled by the first init block. The 999 and -999 ends leave the outermost rows effectively
     * open-ended.
     */
    var temperatureScale: List<Interval> = emptyList()
    /**
     * Rows are sorted from high to low. Each boundary literal is the max of one row and the min of
     * the next, so adjacent rows meet with no gap. Before conversion the lowest min is 0, so a
     * negative rain value matches no row.
     */
    val rainScale = listOf(
        Interval(unitConverter.convertPrecipitation(30f)!!, unitConverter.convertPrecipitation(999f)!!, "#8e24aa", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(25f)!!, unitConverter.convertPrecipitation(30f)!!, "#7b1fa2", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(20f)!!, unitConverter.convertPrecipitation(25f)!!, "#6a1b9a", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(15f)!!, unitConverter.convertPrecipitation(20f)!!, "#4a148c", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(10f)!!, unitConverter.convertPrecipitation(15f)!!, "#0E3D87", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(6f)!!, unitConverter.convertPrecipitation(10f)!!, "#0d47a1", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(4f)!!, unitConverter.convertPrecipitation(6f)!!, "#1565c0", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(2f)!!, unitConverter.convertPrecipitation(4f)!!, "#1976d2", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(1f)!!, unitConverter.convertPrecipitation(2f)!!, "#2196f3", "#ffffff"),
        Interval(unitConverter.convertPrecipitation(0.5f)!!, unitConverter.convertPrecipitation(1f)!!, "#64b5f6", "#37474f"),
        Interval(unitConverter.convertPrecipitation(0.2f)!!, unitConverter.convertPrecipitation(0.5f)!!, "#90caf9", "#37474f"),
        Interval(unitConverter.convertPrecipitation(0.1f)!!, unitConverter.convertPrecipitation(0.2f)!!, "#e0f7fa", "#37474f"),
        Interval(unitConverter.convertPrecipitation(0f)!!, unitConverter.convertPrecipitation(0.1f)!!, "#ffffff", "#37474f")
    )

    /**
     * Temperature rows go from 999 down to -999, before conversion. Below 5 the steps narrow to 1
     * or 2 degrees around zero, then widen again past -5.
     */
    init {
        // Darker fills at both ends pair with "#ffffff" contrast. The pale middle fills pair with
        // "#37474f".
        temperatureScale = listOf(
            Interval(unitConverter.convertTemperature(50f)!!, unitConverter.convertTemperature(999f)!!, "#b71c1c", "#ffffff"),
            Interval(unitConverter.convertTemperature(35f)!!, unitConverter.convertTemperature(50f)!!, "#c62828", "#ffffff"),
            Interval(unitConverter.convertTemperature(30f)!!, unitConverter.convertTemperature(35f)!!, "#d32f2f", "#ffffff"),
            Interval(unitConverter.convertTemperature(25f)!!, unitConverter.convertTemperature(30f)!!, "#e53935", "#ffffff"),
            Interval(unitConverter.convertTemperature(20f)!!, unitConverter.convertTemperature(25f)!!, "#ef6c00", "#ffffff"),
            Interval(unitConverter.convertTemperature(15f)!!, unitConverter.convertTemperature(20f)!!, "#fb8c00", "#37474f"),
            Interval(unitConverter.convertTemperature(10f)!!, unitConverter.convertTemperature(15f)!!, "#fdd835", "#37474f"),
            Interval(unitConverter.convertTemperature(5f)!!, unitConverter.convertTemperature(10f)!!, "#ffeb3b", "#37474f"),
            Interval(unitConverter.convertTemperature(3f)!!, unitConverter.convertTemperature(5f)!!, "#fff176", "#37474f"),
            Interval(unitConverter.convertTemperature(1f)!!, unitConverter.convertTemperature(3f)!!, "#fff9c4", "#37474f"),
            Interval(unitConverter.convertTemperature(0f)!!, unitConverter.convertTemperature(1f)!!, "#e3f2fd", "#37474f"),
            Interval(unitConverter.convertTemperature(-1f)!!, unitConverter.convertTemperature(0f)!!, "#c5cae9", "#37474f"),
            Interval(unitConverter.convertTemperature(-3f)!!, unitConverter.convertTemperature(-1f)!!, "#9fa8da", "#37474f"),
            Interval(unitConverter.convertTemperature(-5f)!!, unitConverter.convertTemperature(-3f)!!, "#7986cb", "#ffffff"),
            Interval(unitConverter.convertTemperature(-10f)!!, unitConverter.convertTemperature(-5f)!!, "#5c6bc0", "#ffffff"),
            Interval(unitConverter.convertTemperature(-15f)!!, unitConverter.convertTemperature(-10f)!!, "#3f51b5", "#ffffff"),
            Interval(unitConverter.convertTemperature(-20f)!!, unitConverter.convertTemperature(-15f)!!, "#3949ab", "#ffffff"),
            Interval(unitConverter.convertTemperature(-25f)!!, unitConverter.convertTemperature(-20f)!!, "#303f9f", "#ffffff"),
            Interval(unitConverter.convertTemperature(-30f)!!, unitConverter.convertTemperature(-25f)!!, "#283593", "#ffffff"),
            Interval(unitConverter.convertTemperature(-35f)!!, unitConverter.convertTemperature(-30f)!!, "#1a237e", "#ffffff"),
            Interval(unitConverter.convertTemperature(-50f)!!, unitConverter.convertTemperature(-35f)!!, "#161C67", "#ffffff"),
            Interval(unitConverter.convertTemperature(-999f)!!, unitConverter.convertTemperature(-50f)!!, "#111653", "#ffffff")
        )
    }

    /**
     * Runs after the temperature block, in declaration order; neither block depends on the other.
     */
    init {
        // If conversion leaves the numbers unchanged, a reading of 5 fails every row until 4 to 6,
        // giving fill "#fff176" with contrast "#37474f".
        windScale = listOf(
            Interval(unitConverter.convertWindSpeed(30f)!!, unitConverter.convertWindSpeed(999f)!!, "#d500f9", "#ffffff"),
            Interval(unitConverter.convertWindSpeed(20f)!!, unitConverter.convertWindSpeed(30f)!!, "#aa00ff", "#ffffff"),
            Interval(unitConverter.convertWindSpeed(18f)!!, unitConverter.convertWindSpeed(20f)!!, "#c62828", "#ffffff"),
            Interval(unitConverter.convertWindSpeed(16f)!!, unitConverter.convertWindSpeed(18f)!!, "#d32f2f", "#ffffff"),
            Interval(unitConverter.convertWindSpeed(14f)!!, unitConverter.convertWindSpeed(16f)!!, "#e53935", "#ffffff"),
            Interval(unitConverter.convertWindSpeed(12f)!!, unitConverter.convertWindSpeed(14f)!!, "#ef6c00", "#ffffff"),
            Interval(unitConverter.convertWindSpeed(10f)!!, unitConverter.convertWindSpeed(12f)!!, "#fb8c00", "#37474f"),
            Interval(unitConverter.convertWindSpeed(8f)!!, unitConverter.convertWindSpeed(10f)!!, "#fdd835", "#37474f"),
            Interval(unitConverter.convertWindSpeed(6f)!!, unitConverter.convertWindSpeed(8f)!!, "#ffeb3b", "#37474f"),
            Interval(unitConverter.convertWindSpeed(4f)!!, unitConverter.convertWindSpeed(6f)!!, "#fff176", "#37474f"),
            Interval(unitConverter.convertWindSpeed(2f)!!, unitConverter.convertWindSpeed(4f)!!, "#fff9c4", "#37474f"),
            Interval(unitConverter.convertWindSpeed(0f)!!, unitConverter.convertWindSpeed(2f)!!, "#ffffff", "#37474f")
        )
    }

    /**
     * Returns the matching Interval or throws NoSuchElementException from first when no row
     * contains the value. Examples are a value at or above the converted 999 top, or a negative
     * rain reading.
     */
    fun getInterval(sensorType: NetworkSensorType, value: Float?): Interval {
        // RAIN and RAIN_ACC share one scale, and every type not listed falls back to the
        // temperature scale.
        val intervals = when (sensorType) {
            NetworkSensorType.RAIN -> rainScale
            NetworkSensorType.RAIN_ACC -> rainScale
            NetworkSensorType.WIND_AVG -> windScale
            else -> temperatureScale
        }
        // Scans from the top row down. Adjacent rows only share an endpoint, so at most one row
        // can contain a value. A value exactly on a boundary, such as 2 in the wind scale, goes to
        // the row above it: 2 to 4.
        return intervals.first {
            // A missing reading is treated as 0 and compared against the converted bounds like any
            // other value.
            val castedValue = value ?: 0f
            // The strict upper bound keeps a boundary value out of the lower row that ends there.
            it.min <= castedValue && castedValue < it.max
        }
    }
}
