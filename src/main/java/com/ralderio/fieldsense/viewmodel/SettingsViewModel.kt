/*
 * Builds the settings screen as a flat list of row models and writes unit choices back to the
 * settings store. updateItems turns the stored temperature, wind and precipitation units into tab
 * selections. setMeasurementSettings and restoreDefault change the store and then have the unit
 * converter re-read it. items is replaced as a whole and nothing here notifies observers, so
 * callers re-read it after updateItems.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.stores.AppSettingsStore
import com.ralderio.fieldsense.repository.stores.PreferredPrecipitationUnit
import com.ralderio.fieldsense.repository.stores.PreferredTemperatureUnit
import com.ralderio.fieldsense.repository.stores.PreferredWindSpeedUnit
import com.ralderio.fieldsense.utils.UnitConverter

class SettingsViewModel(val context: Context) : ViewModel() {
    /**
     * Row models of several types in display order: a header, three unit tab rows, a spacer
     * header, the restore button, a general header and the language cell.
     */
    var items: List<Any> = emptyList()
        set(value) {
            field = value
        }

    private val appSettingsStore = AppSettingsStore.getInstance(context)
    private val unitConverter = UnitConverter.getInstance(context)

    init {
        // Property initializers run before init, so appSettingsStore is set when updateItems reads
        // it.
        updateItems()
    }

    fun updateItems() {
        // The tab rows sit at positions 1, 2 and 3, and each lists the metric unit first to match
        // selected index 0.
        items = listOf(
            SettingsHeaderModel(context.getString(R.string.settings__measurement_units), 20),
            SettingsTabLayoutModel(
                context.getString(R.string.settings__measurement_temperature),
                listOf(
                    context.getString(R.string.general__celcius_unit),
                    context.getString(R.string.general__fahrenheit_unit)
                ),
                getSelectedIndexForMeasurement(0)
            ),
            SettingsTabLayoutModel(
                context.getString(R.string.general__wind_speed),
                listOf(
                    context.getString(R.string.general__meter_per_seconds_unit),
                    context.getString(R.string.general__miles_per_hour_unit)
                ),
                getSelectedIndexForMeasurement(1)
            ),
            SettingsTabLayoutModel(
                context.getString(R.string.general__precipitation),
                listOf(
                    context.getString(R.string.general__millimeter_unit),
                    context.getString(R.string.general__inches_unit)
                ),
                getSelectedIndexForMeasurement(2)
            ),
            SettingsHeaderModel(null, 20),
            SettingsButtonModel(context.getString(R.string.settings__restore_default)),
            SettingsHeaderModel(context.getString(R.string.settings__general), 20),
            SettingsCellModel( context.getString(R.string.account_language))
        )
    }

    fun restoreDefault() {
        // The store is reset first so that both the converter and the rebuilt tab selections read
        // the default units.
        appSettingsStore.restoreDefaults()
        unitConverter.setupConversionSettings()
        updateItems()
    }

    /**
     * Kind 0 is temperature, 1 is wind and any other value is precipitation. The result is 1 when
     * the stored unit is the second tab (Fahrenheit, miles, inches) and 0 for any other stored
     * value.
     */
    private fun getSelectedIndexForMeasurement(index: Int): Int {
        return when(index) {
            0 -> {
                return if (appSettingsStore.getPreferredTemperatureUnit() == PreferredTemperatureUnit.FAHRENHEIT) {
                    1
                } else {
                    0
                }
            }
            1 -> {

                return if (appSettingsStore.getPreferredWindSpeedUnit() == PreferredWindSpeedUnit.MILES) {
                    1
                } else {
                    0
                }

            }
            else -> {
                return if (appSettingsStore.getPreferredPrecipitationUnit() == PreferredPrecipitationUnit.INCHES) {
                    1
                } else {
                    0
                }
            }
        }
    }

    /**
     * settingsIndex 1 picks temperature, 2 picks wind and any other value picks precipitation,
     * matching the row positions in items. selectedIndex 0 picks the first tab's unit and any
     * other value the second, so (3, 1) saves inches.
     */
    fun setMeasurementSettings(settingsIndex: Int, selectedIndex: Int) {
        val enum: Enum<*> = when(settingsIndex) {
            1 -> {
                    val temperatureUnit = if (selectedIndex == 0) { PreferredTemperatureUnit.CELCIUS } else { PreferredTemperatureUnit.FAHRENHEIT }
                val bundle = Bundle()
                bundle.putString("MMSToggleTempValue", temperatureUnit.name)
                AnalyticsService.instance.logEvent("MMSToggleTemp", bundle)
                temperatureUnit
            }
            2 -> {
                val windUnit = if (selectedIndex == 0) { PreferredWindSpeedUnit.METERS } else { PreferredWindSpeedUnit.MILES }
                val bundle = Bundle()
                bundle.putString("MMSToggleWindValue", windUnit.name)
                AnalyticsService.instance.logEvent("MMSToggleWind", bundle)
                windUnit
            }
            else -> {
                val precipUnit = if (selectedIndex == 0) { PreferredPrecipitationUnit.MILLIMETERS } else { PreferredPrecipitationUnit.INCHES }
                val bundle = Bundle()
                bundle.putString("MMSToggleRainValue", precipUnit.name)
                AnalyticsService.instance.logEvent("MMSToggleRain", bundle)
                precipUnit
            }
        }

        // items is not rebuilt here, so its selectedIndex values stay unchanged until updateItems
        // runs.
        appSettingsStore.savePreferredUnit(enum)
        // Reloads the converter so later conversions use the unit just saved.
        unitConverter.setupConversionSettings()
    }
}
