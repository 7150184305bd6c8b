/*
 * Holds app-wide constants and shared objects: typefaces loaded from assets, a fallback map
 * position, UTC date formatting strings, feature-flag identifiers, Intent extra keys and chart
 * limits. The const vals are inlined into their callers at compile time. The non-const vals are
 * created once, when this file's class is first touched. That first access loads all six fonts
 * together and reads FieldSenseApplication.instance at that moment.
 */
package com.ralderio.fieldsense.view.utils

import android.graphics.Typeface
import android.location.Location
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.google.android.gms.maps.model.LatLng

const val TESTING: Boolean = false

const val labelYOffset: Int = 24
/**
 * The 'Z' in this pattern is only literal text, so formatting with it gives real UTC only when the
 * formatter's time zone is also set, for example to utcFormat.
 */
const val utcPattern: String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
const val utcFormat: String = "UTC"
const val maxNumberOfEntryForShowingValues: Int = 15

/**
 * Each font is read from assets under a file name taken from a string resource. Reading any of
 * these vals forces all of them to load, so they should first be touched only after the
 * application instance is available.
 */
val regularFont: Typeface =
    Typeface.createFromAsset(
        FieldSenseApplication.instance.assets,
        FieldSenseApplication.instance.getString(
            R.string.font_regular
        )
    )
val lightFont: Typeface =
    Typeface.createFromAsset(
        FieldSenseApplication.instance.assets,
        FieldSenseApplication.instance.getString(
            R.string.font_light
        )
    )
val semiBoldFont: Typeface =
    Typeface.createFromAsset(
        FieldSenseApplication.instance.assets,
        FieldSenseApplication.instance.getString(
            R.string.font_semi_bold
        )
    )
val boldFont: Typeface =
    Typeface.createFromAsset(
        FieldSenseApplication.instance.assets,
        FieldSenseApplication.instance.getString(
            R.string.font_bold
        )
    )
val extraBoldFont: Typeface =
    Typeface.createFromAsset(
        FieldSenseApplication.instance.assets,
        FieldSenseApplication.instance.getString(
            R.string.font_extra_bold
        )
    )

val italicFont: Typeface =
    Typeface.createFromAsset(
        FieldSenseApplication.instance.assets,
        FieldSenseApplication.instance.getString(
            R.string.font_italic
        )
    )

/**
 * Uses the same coordinates as defaultLatLng; the two must be kept equal if either changes.
 */
val defaultLocation: Location = Location("default").apply {
    latitude = 56.207295
    longitude = 9.804082
}

val defaultLatLng = LatLng(56.207295, 9.804082)

// FEATURE Flags
const val gl_featurePackageBasic = "FEATURE_PACKAGE_BASIC"
/**
 * The flag string values are copied into every caller at compile time. Renaming a constant is
 * checked by the compiler, but changing a value changes the identifier that all users of the flag
 * compare against.
 */
const val gl_featurePackageStarter = "FEATURE_PACKAGE_STARTER"

const val gl_featureHistoryDateInputsEnabled = "FEATURE_HISTORY_DATE_INPUTS_ENABLED"
const val gl_featureWeatherStationConnectFieldsEnabled =
    "FEATURE_WEATHER_STATION_CONNECT_FIELDS_ENABLED"
const val gl_featureWeatherStationReplaceEnabled =
    "FEATURE_WEATHER_STATION_REPLACE_ENABLED"
const val gl_featureWeatherStationRenameEnabled = "FEATURE_WEATHER_STATION_RENAME_ENABLED"
const val gl_featureWeatherStationSuspendEnabled = "FEATURE_WEATHER_STATION_SUSPEND_ENABLED"
const val gl_featureWeatherStationAnalysisEnabled = "FEATURE_WEATHER_ANALYSIS_ENABLED"

const val gl_featureWeatherStationAnalysisDashboardSpraying = "FEATURE_WEATHER_ANALYSIS_DASHBOARD_SPRAYING"
const val gl_featureWeatherStationAnalysisDashboardGrowthSeason = "FEATURE_WEATHER_ANALYSIS_DASHBOARD_GROWTH_SEASON"

const val gl_featureWeatherStationAnalysisFungusSeptoria= "FEATURE_WEATHER_ANALYSIS_FUNGUS_SEPTORIA"

const val gl_featureWeatherStationAnalysisSowingCorn = "FEATURE_WEATHER_ANALYSIS_SOWING_CORN"
const val gl_featureWeatherStationAnalysisSowingGrainSpring = "FEATURE_WEATHER_ANALYSIS_SOWING_GRAIN_SPRING"
const val gl_featureWeatherStationAnalysisSowingGrainWinter = "FEATURE_WEATHER_ANALYSIS_SOWING_GRAIN_WINTER"
const val gl_featureWeatherStationAnalysisSowingRapeseedSpring = "FEATURE_WEATHER_ANALYSIS_SOWING_RAPESEED_SPRING"
const val gl_featureWeatherStationAnalysisSowingRapeseedWinter = "FEATURE_WEATHER_ANALYSIS_SOWING_RAPESEED_WINTER"

const val gl_featureWeatherStationAnalysisPestCabbageFly = "FEATURE_WEATHER_ANALYSIS_PEST_CABBAGE_FLY"
const val gl_featureWeatherStationAnalysisPestFritFly = "FEATURE_WEATHER_ANALYSIS_PEST_FRIT_FLY"
const val gl_featureWeatherStationAnalysisPestGallMidge = "FEATURE_WEATHER_ANALYSIS_PEST_GALLMIDGE"
const val gl_featureWeatherStationAnalysisPestGallMidgeMeadowGrass = "FEATURE_WEATHER_ANALYSIS_PEST_GALLMIDGE_MEADOW_GRASS"

const val gl_featureWeatherStationSensorGustVisible =
    "FEATURE_WEATHER_STATION_SENSOR_WIND_GUST"
const val gl_featureWeatherStationSensorWindDirectionVisible =
    "FEATURE_WEATHER_STATION_SENSOR_WIND_DIRECTION"
const val gl_featureWeatherStationSensorLumosityVisible =
    "FEATURE_WEATHER_STATION_SENSOR_LUMOSITY"
const val gl_featureWeatherStationSensorAirPressureVisible =
    "FEATURE_WEATHER_STATION_SENSOR_AIR_PRESSURE"
const val gl_featureWeatherStationModuleWeatherStation =
    "FEATURE_WEATHER_STATION_MODULE_WEATHER_STATIONS"
const val gl_featureWeatherStationModuleFields =
    "FEATURE_WEATHER_STATION_MODULE_FIELDS"
const val gl_featureWeatherStationModuleNetwork =
    "FEATURE_WEATHER_STATION_MODULE_NETWORK"

// Time interval for comparison
const val comparisonTimeInterval = 31104000000L // 360 days

// Intent keys
const val FIELD_ID_INTENT_KEY_LONG = "FIELD_ID_INTENT_KEY"
/**
 * The extras are looked up by these string values. The constant names' suffixes, such as _LONG and
 * _STRING, are not part of the key. Sender and receiver must still put and get the extra with the
 * same type.
 */
const val DEVICE_ID_INTENT_KEY_STRING = "DEVICE_ID_INTENT_KEY"
const val DEVICE_LABEL_INTENT_KEY = "DEVICE_LABEL_INTENT_KEY"

const val ANALYSIS_ITEM_INTENT_KEY = "ANALYSIS_ITEM_INTENT_KEY"
const val THREAT_INTENT_STRING = "THREAT_INTENT_KEY"
const val TREATMENT_INTENT_STRING = "TREATMENT_INTENT_KEY"
const val PEST_TYPE_INTENT_STRING = "PEST_TYPE_INTENT_KEY"
/**
 * The "bad" threshold sits above the "poor" one; keep the bad limit above the poor limit when
 * changing either.
 */
const val limitGraphWindSpeedBad = 5f
const val limitGraphWindSpeedPoor = 3f
