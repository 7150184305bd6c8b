package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.SharedPreferences

/** Lambda for saving weather station data to SharedPreferences. */
internal class WeatherPreferencesSaveWeatherStationsClosure(
    private val json: String,
) : (SharedPreferences.Editor) -> Unit {

  override fun invoke(it: SharedPreferences.Editor) {
    // A single fixed key, so each save replaces the previously stored station data.
    it.putString("WEATHER_STATIONS_KEY", json)
    it.commit()
  }
}
