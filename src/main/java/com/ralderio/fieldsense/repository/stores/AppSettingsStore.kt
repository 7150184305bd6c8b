/*
 * Keeps the user's temperature, wind-speed and precipitation units in the PREFS_UNITS shared
 * preferences, stored as enum names. On first construction it fills in defaults chosen from the
 * mobile network's country, and afterwards the getters read back whatever savePreferredUnit
 * stored. getInstance hands out one instance per process.
 */
package com.ralderio.fieldsense.repository.stores

import android.content.Context
import android.telephony.TelephonyManager

class AppSettingsStore(val context: Context) {

    init {
        // Only the precipitation key is checked as a first-run marker; restoreDefaults writes all
        // three keys together.
        if (getPreferredPrecipitationUnit() == null) {
            restoreDefaults()
        }
    }

    /**
     * Overwrites all three units: a network country of "us" gives Fahrenheit, miles and inches,
     * and any other country gives Celsius, meters and millimeters.
     */
    fun restoreDefaults() {
        val temperatureUnit = if (isImperialUnits())
            PreferredTemperatureUnit.FAHRENHEIT
        else
            PreferredTemperatureUnit.CELCIUS
        val windSpeedUnit = if (isImperialUnits())
            PreferredWindSpeedUnit.MILES
        else
            PreferredWindSpeedUnit.METERS
        val precipitationUnit = if (isImperialUnits())
            PreferredPrecipitationUnit.INCHES
        else
            PreferredPrecipitationUnit.MILLIMETERS

        savePreferredTemperatureUnit(temperatureUnit)
        savePreferredWindSpeedUnit(windSpeedUnit)
        savePreferredPrecipitationUnit(precipitationUnit)
    }

    fun getPreferredTemperatureUnit(): PreferredTemperatureUnit? {
        // Returns null when nothing is stored; a stored string that is not an enum constant name
        // makes valueOf throw IllegalArgumentException.
        return this.context.getSharedPreferences(PREFS_UNITS, Context.MODE_PRIVATE).let { sharedPrefs ->
            sharedPrefs.getString(PREFS_TEMPERATURE_UNIT, null)?.let { unit ->
                PreferredTemperatureUnit.valueOf(unit)
            }
        }
    }

    fun getPreferredWindSpeedUnit(): PreferredWindSpeedUnit? {
        return this.context.getSharedPreferences(PREFS_UNITS, Context.MODE_PRIVATE).let { sharedPrefs ->
            sharedPrefs.getString(PREFS_WIND_SPEED_UNIT, null)?.let { unit ->
                PreferredWindSpeedUnit.valueOf(unit)
            }
        }
    }

    fun getPreferredPrecipitationUnit(): PreferredPrecipitationUnit? {
        return this.context.getSharedPreferences(PREFS_UNITS, Context.MODE_PRIVATE).let { sharedPrefs ->
            sharedPrefs.getString(PREFS_PRECIPITATION_UNIT, null)?.let { unit ->
                PreferredPrecipitationUnit.valueOf(unit)
            }
        }
    }

    /**
     * Dispatches on the runtime type so one call site can save any of the three unit enums; null
     * and any other type are ignored.
     */
    fun savePreferredUnit(unit: Any?) {
        unit?.let { safeUnit ->
            when (safeUnit) {
                is PreferredTemperatureUnit -> savePreferredTemperatureUnit(safeUnit)
                is PreferredWindSpeedUnit -> savePreferredWindSpeedUnit(safeUnit)
                is PreferredPrecipitationUnit -> savePreferredPrecipitationUnit(safeUnit)

                else -> {}  // should not occur
            }
        }
    }

    private fun savePreferredTemperatureUnit(unit: PreferredTemperatureUnit?) {
        this.context.getSharedPreferences(PREFS_UNITS, Context.MODE_PRIVATE).let { sharedPrefs ->
            sharedPrefs.edit().let {
                it.putString(PREFS_TEMPERATURE_UNIT, unit?.name)
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                it.apply()
            }
        }
    }

    private fun savePreferredWindSpeedUnit(unit: PreferredWindSpeedUnit?) {
        this.context.getSharedPreferences(PREFS_UNITS, Context.MODE_PRIVATE).let { sharedPrefs ->
            sharedPrefs.edit().let {
                it.putString(PREFS_WIND_SPEED_UNIT, unit?.name)
                it.apply()
            }
        }
    }

    private fun savePreferredPrecipitationUnit(unit: PreferredPrecipitationUnit?) {
        this.context.getSharedPreferences(PREFS_UNITS, Context.MODE_PRIVATE).let { sharedPrefs ->
            sharedPrefs.edit().let {
                it.putString(PREFS_PRECIPITATION_UNIT, unit?.name)
                it.apply()
            }
        }
    }

    fun isImperialUnits(): Boolean {
        // Only "us" or "US" counts as imperial; any other country code gives metric units.
        return when(getCountry()) {
            "us", "US" -> true
            else -> false
        }
    }

    private fun getCountry(): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkCountryIso
    }

    companion object {

        val PREFS_UNITS = "PREFS_UNITS"

        val PREFS_TEMPERATURE_UNIT = "PREFS_TEMPERATURE_UNIT"
        val PREFS_WIND_SPEED_UNIT = "PREFS_WIND_SPEED_UNIT"
        val PREFS_PRECIPITATION_UNIT = "PREFS_PRECIPITATION_UNIT"

        /**
         * Double-checked locking: the volatile field makes a published instance visible to other
         * threads, and the synchronized block stops two threads from each creating an instance.
         */
        @Volatile
        private var instance: AppSettingsStore? = null

        fun getInstance(context: Context): AppSettingsStore =
            instance ?: synchronized(this) {
                // The context passed on the first call is kept for the life of the process;
                // contexts passed on later calls are ignored.
                instance ?: AppSettingsStore(context).also { instance = it }
            }
    }
}
