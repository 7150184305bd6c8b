/*
 * Editor callback that saves one farm's weather station sort order as JSON text and commits it
 * synchronously.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.SharedPreferences

import org.json.JSONArray

/** Lambda for saving weather station sort order to SharedPreferences. */
internal class WeatherPreferencesSaveSortOrderClosure(
    private val farmId: Int,
    private val jsonArray: JSONArray,
) : (SharedPreferences.Editor) -> Unit {

  override fun invoke(it: SharedPreferences.Editor) {
    // The key ends with the farm id, so farm 12 uses WEATHER_STATION_SORT_ORDER_KEY;12.
    it.putString(
        "WEATHER_STATION_SORT_ORDER_KEY;" + farmId.toString(),
        jsonArray.toString(),
    )
    it.commit()
  }
}
