/*
 * Converts metric weather values to the user's preferred units and supplies the matching unit
 * string resources. Preferences are read into three flags at construction and again only when
 * setupConversionSettings is called, so callers must call it after a setting changes. getInstance
 * hands out one shared converter built from the first context passed. Each convert method returns
 * null unchanged for null input, and returns the metric value when its flag is off.
 */
package com.ralderio.fieldsense.utils

import android.content.Context

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.stores.AppSettingsStore
import com.ralderio.fieldsense.repository.stores.PreferredPrecipitationUnit
import com.ralderio.fieldsense.repository.stores.PreferredTemperatureUnit
import com.ralderio.fieldsense.repository.stores.PreferredWindSpeedUnit

class UnitConverter(val context: Context) {

    private val appSettingsStore = AppSettingsStore.getInstance(context)

    var isTemperatureConversionEnabled: Boolean = false
        private set
    var isSpeedConversionEnabled: Boolean = false
        private set
    var isPrecipitationConversionEnabled: Boolean = false
        private set

    init {
        setupConversionSettings()
    }

    fun setupConversionSettings() {
        isTemperatureConversionEnabled = appSettingsStore.getPreferredTemperatureUnit() == PreferredTemperatureUnit.FAHRENHEIT
        isSpeedConversionEnabled = appSettingsStore.getPreferredWindSpeedUnit() == PreferredWindSpeedUnit.MILES
        isPrecipitationConversionEnabled = appSettingsStore.getPreferredPrecipitationUnit() == PreferredPrecipitationUnit.INCHES
    }

    /**
     * Celsius to Fahrenheit: 20 becomes 20 × 1.8 + 32 = 68.
     */
    fun convertTemperature(value: Float?) = value?.let {
        if (isTemperatureConversionEnabled) celciusToFahrenheit(value) else value
    }

    /**
     * Reverses convertTemperature when Fahrenheit is preferred: 68 becomes 36 × 0.5555556 ≈ 20.
     */
    fun convertTemperatureToCelcius(value: Float?) = value?.let {
        if (isTemperatureConversionEnabled) fahrenheitToCelcius(value) else value
    }

    fun getTemperatureUnitRes(): Int {
        return when (isTemperatureConversionEnabled) {
            true -> R.string.general__fahrenheit_unit
            else -> R.string.general__celcius_unit
        }
    }

    /**
     * Metres per second to miles per hour: 10 becomes about 22.37.
     */
    fun convertWindSpeed(value: Float?) = value?.let {
        if (isSpeedConversionEnabled) meterPerSecToMilesPerHour(value) else value
    }

    fun getWindSpeedUnitRes(): Int {
        return when (isSpeedConversionEnabled) {
            true -> R.string.general__miles_per_hour_unit
            else -> R.string.general__meter_per_seconds_unit
        }
    }

    /**
     * Millimetres to inches: 25.4 becomes about 1.0.
     */
    fun convertPrecipitation(value: Float?) = value?.let {
        if (isPrecipitationConversionEnabled) millimetersToInches(value) else value
    }

    fun getPrecipitationUnitRes(): Int {
        return when (isPrecipitationConversionEnabled) {
            true -> R.string.general__inches_unit
            else -> R.string.general__millimeter_unit
        }
    }

    private fun celciusToFahrenheit(c: Float): Float {
        return c * 1.8f + 32
    }

    private fun fahrenheitToCelcius(f: Float): Float {
        return (f - 32) * 0.5555556f
    }

    private fun meterPerSecToMilesPerHour(m: Float): Float {
        return 2.2369363f * m
    }

    private fun millimetersToInches(c: Float): Float {
        return 0.0393701f * c
    }

    companion object {

        @Volatile
        private var instance: UnitConverter? = null

        fun getInstance(context: Context): UnitConverter {
            // Double-checked locking: once the converter exists, the volatile read skips the lock.
            // The second check inside the lock stops two threads from creating separate instances.
            return instance ?: synchronized(this) {
                instance ?: UnitConverter(context).also { instance = it }
            }
        }
    }
}
