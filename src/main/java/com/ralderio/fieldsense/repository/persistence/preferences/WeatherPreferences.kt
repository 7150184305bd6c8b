/*
 * Stores and reads weather-screen settings under string keys: chosen map and history sensors,
 * chart order, chart toggles, the history time preset, precipitation type and the cached list of
 * weather stations. List values are kept as delimited strings of enum names, commas for sensors
 * and a pipe for chart order, and are parsed back with valueOf. Hard-coded defaults are used when
 * nothing is stored. Weather stations are arranged by a per-farm sort order before Gson writes
 * them as JSON, so reading them back gives that order. Several toggles can also be watched as
 * Observables.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.Context
import com.ralderio.fieldsense.model.enums.PrecipitationPreferenceType
import com.ralderio.fieldsense.model.enums.SensorType
import com.ralderio.fieldsense.model.enums.TimePreset
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.model.weather.SensorDataType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber

class WeatherPreferences (context: Context): BasePreferences(context, ".weather") {
    companion object {
        const val WEATHER_STATIONS_KEY = "WEATHER_STATIONS_KEY"
        const val WEATHER_STATIONS_SORT_ORDER_KEY = "WEATHER_STATION_SORT_ORDER_KEY"
        const val WEATHER_STATIONS_PRECIPITAION_KEY = "WEATHER_STATIONS_PRECIPITAION_KEY"
        const val WEATHER_CHART_COMPARISON_KEY = "WEATHER_CHART_COMPARISON_KEY"
        const val WEATHER_CHART_WIND_GUST_KEY = "WEATHER_CHART_WIND_GUST_KEY"
        const val WEATHER_CHART_SPRAY_CONDITIONS = "WEATHER_CHART_SPRAY_CONDITIONS"
        const val WEATHER_HISTORY_DELIMITER = ";"
        const val WEATHER_HISTORY_KEY_PREFIX = "WEATHER_HISTORY"
        const val PREFERRED_SENSORS_KEY = "PREFERRED_SENSORS_DATATYPE_KEY"
        const val PREFERRED_NETWORK_LAYER_KEY = "PREFERRED_NETWORK_LAYER_KEY"
        const val PREFERRED_HISTORY_SENSORS_KEY = "PREFERRED_HISTORY_SENSORS_KEY"
    }
    /**
     * Returns the stored map sensors, or AIR_TEMPERATURE and SOIL_TEMPERATURE when nothing is
     * stored or the stored text cannot be parsed.
     */
    fun getSelectedSensors(): List<SensorDataType> = getSelections(PREFERRED_SENSORS_KEY)

    /**
     * An empty list is stored as an empty string, which getSelectedSensors reads back as the
     * defaults rather than as an empty selection.
     */
    fun saveSelectedSensors(indices: List<SensorDataType>) = saveSelections(PREFERRED_SENSORS_KEY,indices)

    fun getSelectedNetworkSensor(): Observable<Int> = getIntObservable(PREFERRED_NETWORK_LAYER_KEY)

    fun saveSelectedNetworkSensor(index: Int) {
        edit {
            putInt(PREFERRED_NETWORK_LAYER_KEY, index)
            commit()
        }
    }

    /**
     * The marker "Empty" tells a deliberately cleared selection apart from an unset key, which
     * yields RAIN and AIR_SOIL_TEMP. For example, "RAIN,AIR_SOIL_TEMP" parses to those two
     * constants.
     */
    fun getPreferredHistorySensors(): List<HistorySensorDataType> {
        val selection = getString(PREFERRED_HISTORY_SENSORS_KEY)
        var result = getDefaultHistorySensors()
        try {
            if (!selection.isNullOrEmpty()) {
                if(selection == "Empty"){
                    result = listOf()
                } else {
                    // valueOf throws for any name that is not a HistorySensorDataType constant, so
                    // one bad entry drops the whole list and the defaults are returned.
                    result = selection.split(",").map { HistorySensorDataType.valueOf(it) }
                }
            }
        } catch (ex: Throwable) {
            try {
                // The unreadable value is removed so later reads fall straight to the defaults; a
                // failure while removing it is ignored so the read still returns.
                clearPreference(PREFERRED_HISTORY_SENSORS_KEY)
            } catch (ex: Throwable) {
            }
        }
        return result
    }
    /**
     * Writes the "Empty" marker for an empty list so the getter returns an empty list instead of
     * the defaults.
     */
    fun savePreferredHistorySensors(indices: List<HistorySensorDataType>) {
        edit {
            if (indices.isEmpty()){
                putString(PREFERRED_HISTORY_SENSORS_KEY,"Empty")
            } else {
                putString(PREFERRED_HISTORY_SENSORS_KEY,indices.joinToString(","))
            }
            commit()
        }
    }

    private fun getSelections(forKey: String): List<SensorDataType> {
        val selection = getString(forKey)
        var result = getDefaultMapSensors()
        try {
            if (!selection.isNullOrEmpty()) {
                // Any name that does not match a SensorDataType constant makes valueOf throw,
                // which sends control to the catch block with result still holding the defaults.
                result = selection.split(",").map { SensorDataType.valueOf(it) }
            }
        } catch (ex: Throwable) {
            try {
                clearPreference(forKey)
            } catch (ex: Throwable) {
            }
        }
        return result
    }

    private fun saveSelections(forKey: String, indices: List<SensorDataType>) {
        edit {
            putString(forKey,indices.joinToString(","))
            commit()
        }
    }

    /**
     * Returns true when the flag under this key reads false, and in that case also applies
     * WeatherPreferencesShouldResetChartOrderClosure.
     */
    private fun shouldResetChartOrder(): Boolean {
        val keyChartOrder ="$WEATHER_HISTORY_KEY_PREFIX${WEATHER_HISTORY_DELIMITER}3.7.5;CHART_ORDER"
        var result = getBoolean(keyChartOrder)
        if (!result) {
            edit(WeatherPreferencesShouldResetChartOrderClosure)
        }
        return !result
    }

    private fun saveChartOrder(chartOrder: List<SensorType>) {
        // This key has no segment between the prefix and CHART_ORDER, so it differs from the flag
        // key read in shouldResetChartOrder.
        val keyChartOrder ="$WEATHER_HISTORY_KEY_PREFIX${WEATHER_HISTORY_DELIMITER}CHART_ORDER"
        edit {
            putString(keyChartOrder, chartOrder.joinToString("|"))
            commit()
        }
    }

    private fun getDefaultMapSensors(): List<SensorDataType> {
        return listOf(
                SensorDataType.AIR_TEMPERATURE,
                SensorDataType.SOIL_TEMPERATURE
                )
    }

    private fun getDefaultHistorySensors(): List<HistorySensorDataType> {
        return listOf(
                HistorySensorDataType.RAIN,
                HistorySensorDataType.AIR_SOIL_TEMP
        )
    }

    /**
     * Follows the same check-and-apply pattern as shouldResetChartOrder, using a separate flag key
     * and closure.
     */
    private fun shouldResetHistoryTabStates(): Boolean {
        val key = "$WEATHER_HISTORY_KEY_PREFIX${WEATHER_HISTORY_DELIMITER}3.7.5;TAB_STATES"
        var result = getBoolean(key)
        if (!result) {
            edit(WeatherPreferencesShouldResetHistoryTabStatesClosure)
        }
        return !result
    }

    /**
     * Saves the default order before returning it, so later reads find a stored value.
     */
    private fun restoreChartOrderDefaults(): List<SensorType> {
        val defaults = getChartOrderDefaults()
        saveChartOrder(defaults)
        return defaults
    }

    private fun getChartOrderDefaults(): List<SensorType> {
        return mutableListOf(
                SensorType.RAIN,
                SensorType.TEMP,
                SensorType.WIND
        )
    }

    /**
     * Reads the stored order as pipe-separated SensorType names, for example "RAIN|TEMP|WIND".
     * When shouldResetChartOrder reports true, or nothing is stored, the defaults are saved and
     * returned instead.
     */
    val chartOrder: List<SensorType>
        get() {
            val keyChartOrder = "$WEATHER_HISTORY_KEY_PREFIX${WEATHER_HISTORY_DELIMITER}CHART_ORDER"
            val storedChartOrderString = getString(keyChartOrder) ?: ""
            if(shouldResetChartOrder()){
                return restoreChartOrderDefaults()
            }
            //If we don't have a stored chart order, we will use the default order
            val storedList = if (storedChartOrderString.isEmpty()) {
                restoreChartOrderDefaults()
            } else {
                // Each name must match a SensorType constant for valueOf to succeed.
                storedChartOrderString.split("|").map { SensorType.valueOf(it) }.toMutableList()
            }
            return storedList
        }

    fun isWindGustEnabled(): Boolean {
        // Wind gusts and spray conditions default to on when unset, while comparison defaults to
        // off.
        return getBoolean(WEATHER_CHART_WIND_GUST_KEY, true)
    }

    fun getIsWindGustEnabledObservable(): Observable<Boolean> {
        return getBooleanObservable(WEATHER_CHART_WIND_GUST_KEY)
    }

    fun isSprayConditionsEnabled(): Boolean {
        return getBoolean(WEATHER_CHART_SPRAY_CONDITIONS, true)
    }

    fun getIsSprayConditionsEnabledObservable(): Observable<Boolean> {
        return getBooleanObservable(WEATHER_CHART_SPRAY_CONDITIONS)
    }

    fun isComparisonEnabled(): Boolean {
        return getBoolean(WEATHER_CHART_COMPARISON_KEY, false)
    }

    fun getIsComparisonEnabledObservable(): Observable<Boolean> {
        return getBooleanObservable(WEATHER_CHART_COMPARISON_KEY)
    }

    fun saveIsWindGustEnabled(enabled: Boolean) {
        edit {
            putBoolean(WEATHER_CHART_WIND_GUST_KEY, enabled)
            commit()
        }
    }

    fun saveIsSprayConditionsEnabled(enabled: Boolean) {
        edit {
            putBoolean(WEATHER_CHART_SPRAY_CONDITIONS, enabled)
            commit()
        }
    }

    fun saveIsComparisonEnabled(enabled: Boolean) {
        edit {
            putBoolean(WEATHER_CHART_COMPARISON_KEY, enabled)
            commit()
        }
    }

    fun getHistoryTimePreset(): TimePreset {
        val key = "$WEATHER_HISTORY_KEY_PREFIX${WEATHER_HISTORY_DELIMITER}preset"
        val preset = getString(key) ?: ""
        // An unset or empty value falls back to LAST_DAY. Any other text must be a TimePreset name
        // for valueOf to succeed.
        return TimePreset.valueOf(preset.ifEmpty { TimePreset.LAST_DAY.toString() })
    }
    fun saveTimePreset(preset: TimePreset?) {
        val saveEdit = WeatherPreferencesSaveTimePresetClosure(preset)
        edit(saveEdit)
    }

    fun getWeatherStations(): List<WeatherStation> {
        val weatherStationsString = getString(WEATHER_STATIONS_KEY)
        if (weatherStationsString != null) {
            // The TypeToken subclass keeps the generic List element type at runtime, which Gson
            // needs in order to build WeatherStation objects rather than untyped maps.
            val listType: Type = object : TypeToken<List<WeatherStation?>?>() {}.type
            try {
                val data: List<WeatherStation> = Gson().fromJson(weatherStationsString, listType)
                return data
            } catch (e: Exception) {
                Timber.e("e: $e")
                return listOf()
            }
        } else {
            return listOf()
        }
    }
    @Throws(JSONException::class)
    private fun applySortOrder(weatherStations: List<WeatherStation>): List<WeatherStation>{
        // The key includes the current farm id, so each farm keeps its own order. The !! requires
        // a non-null string to be returned for this key.
        val sortOrderString = getString("$WEATHER_STATIONS_SORT_ORDER_KEY;${Preferences.auth().farmId}")!!
        if (sortOrderString.isEmpty()) {
            // With no saved order, stations are ordered by status alone.
            return weatherStations.sortedBy { it.status }
        } else {
            val sortOrder = JSONArray(sortOrderString)
            val result: MutableList<WeatherStation> = mutableListOf()
            val sortedWeatherStations = weatherStations.toMutableList()
            for (i in 0 until sortOrder.length()) {
                // Each entry is a station id. For example, with order ["b","a"] and stations a, b
                // and c, the result starts b, a, and c follows. Ids with no matching station are
                // skipped.
                val stationId = sortOrder.get(i)
                for (station in sortedWeatherStations) {
                    if (station.id == stationId) {
                        // The station is moved out of the working list, and the break that follows
                        // leaves the loop at once, because iterating further over a list just
                        // modified would throw ConcurrentModificationException.
                        result.add(sortedWeatherStations.removeAt(sortedWeatherStations.indexOf(station)))
                        break
                    }
                }
            }
            // Stations not named in the saved order come after the ordered ones, sorted by status.
            for (station in sortedWeatherStations.sortedBy { it.status }) {
                result.add(station)
            }
            return result
        }
    }

    @Throws(JSONException::class)
    fun saveWeatherStations(list: List<WeatherStation>) {
        // The sort order is applied before serializing, so getWeatherStations returns stations
        // already in display order.
        val data = Gson().toJson(applySortOrder((list)))
        this.edit(WeatherPreferencesSaveWeatherStationsClosure(data))
    }

    fun saveSortOrder(list: List<String>) {
        val farmId = Preferences.auth().farmId
        // The farm id is captured at call time so the order is stored under that farm's key.
        val saveEdit = WeatherPreferencesSaveSortOrderClosure(farmId, JSONArray(list))
        this.edit(saveEdit)
    }

    fun savePrecipitationType(type: PrecipitationPreferenceType) {
        edit {
            putInt(WEATHER_STATIONS_PRECIPITAION_KEY, type.position)
            commit()
        }
    }

    fun getPrecipitationPreferenceType(): PrecipitationPreferenceType {
        // The stored position is used as an index into values(), with 0 when unset, so it reads
        // back correctly only where a constant's position equals its index in declaration order.
        return PrecipitationPreferenceType.values()[getInteger(WEATHER_STATIONS_PRECIPITAION_KEY, 0)]
    }
}
