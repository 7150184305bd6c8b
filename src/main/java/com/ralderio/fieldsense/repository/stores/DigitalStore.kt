/*
 * Keeps one shared table of feature flags and answers whether a named feature is on. Three fixed
 * presets (start, basic and pro) map feature keys to on or off. isFeatureEnabled reads only the
 * current table `features`, and while it is null every query returns true.
 */
package com.ralderio.fieldsense.repository.stores

class DigitalStore {
    companion object {
        val instance: DigitalStore = DigitalStore()
    }

    /**
     * Table that isFeatureEnabled consults. Only keys present here with the value false can turn a
     * feature off.
     */
    private var features: HashMap<String, Boolean>? = null
    /**
     * Start preset: every key listed is off.
     */
    private val startDigitalFeatures: HashMap<String, Boolean> = hashMapOf(
            "FEATURE_WEATHER_STATION_SENSOR_AIR_PRESSURE" to false,
            "FEATURE_WEATHER_STATION_SENSOR_LUMOSITY" to false,
            "FEATURE_WEATHER_STATION_SENSOR_WIND_GUST" to false,
            "FEATURE_WEATHER_STATION_SENSOR_WIND_DIRECTION" to false,
            "FEATURE_HISTORY_DATE_INPUTS_ENABLED" to false,
            "FEATURE_WEATHER_ANALYSIS_ENABLED" to false,
            "FEATURE_WEATHER_STATION_MODULE_FIELDS" to false,
            "FEATURE_WEATHER_STATION_MODULE_NETWORK" to false,
            "FEATURE_WEATHER_STATION_REPLACE_ENABLED" to false,
            "FEATURE_WEATHER_STATION_SUSPEND_ENABLED" to false,
            "FEATURE_WEATHER_STATION_RENAME_ENABLED" to false,
            "FEATURE_WEATHER_STATION_CONNECT_FIELDS_ENABLED" to false
    )

    /**
     * Basic preset: only analysis, spring grain sowing and the growth-season dashboard are on.
     * Unlisted keys, such as history date inputs or station rename, read as enabled.
     */
    private val basicDigitalFeatures: HashMap<String, Boolean> = hashMapOf(
            "FEATURE_WEATHER_STATION_SENSOR_AIR_PRESSURE" to false,
            "FEATURE_WEATHER_STATION_SENSOR_LUMOSITY" to false,
            "FEATURE_WEATHER_STATION_SENSOR_WIND_GUST" to false,
            "FEATURE_WEATHER_STATION_SENSOR_WIND_DIRECTION" to false,
            "FEATURE_WEATHER_ANALYSIS_ENABLED" to true,
            "FEATURE_WEATHER_ANALYSIS_SOWING_GRAIN_SPRING" to true,
            "FEATURE_WEATHER_ANALYSIS_SOWING_CORN" to false,
            "FEATURE_WEATHER_ANALYSIS_SOWING_RAPESEED_SPRING" to false,
            "FEATURE_WEATHER_ANALYSIS_SOWING_RAPESEED_WINTER" to false,
            "FEATURE_WEATHER_ANALYSIS_PEST_CABBAGE_FLY" to false,
            "FEATURE_WEATHER_ANALYSIS_PEST_FRIT_FLY" to false,
            "FEATURE_WEATHER_ANALYSIS_PEST_GALLMIDGE_MEADOW_GRASS" to false,
            "FEATURE_WEATHER_ANALYSIS_FUNGUS_SEPTORIA" to false,
            "FEATURE_WEATHER_ANALYSIS_DASHBOARD_GROWTH_SEASON" to true,
            "FEATURE_WEATHER_ANALYSIS_DASHBOARD_SPRAYING" to false,
            "FEATURE_WEATHER_STATION_MODULE_FIELDS" to false,
            "FEATURE_WEATHER_STATION_REPLACE_ENABLED" to false,
            "FEATURE_WEATHER_STATION_SUSPEND_ENABLED" to false,
            "FEATURE_WEATHER_STATION_CONNECT_FIELDS_ENABLED" to false
    )

    /**
     * Pro preset: only station replace and suspend are off. For example,
     * FEATURE_WEATHER_ANALYSIS_ENABLED has no entry here, so it reads as true.
     */
    private val proDigitalFeatures: HashMap<String, Boolean> = hashMapOf(
            "FEATURE_WEATHER_STATION_REPLACE_ENABLED" to false,
            "FEATURE_WEATHER_STATION_SUSPEND_ENABLED" to false
    )

    // Features without an explicit entry are treated as enabled.
    fun isFeatureEnabled(feature: String?): Boolean {
        if (feature != null) {
            // The safe-call `get` yields null both for a null table and for a missing key, so both
            // cases reach the enabled branch.
            return if (features?.get(feature) != null) {
                features!![feature] as Boolean
            } else {
                true
            }
        }
        // A null feature name is also reported as enabled.
        return true
    }
}
