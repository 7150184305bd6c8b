/*
 * Editor callback that stores the weather history time preset as its toString text and commits it
 * synchronously.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.SharedPreferences

import com.ralderio.fieldsense.model.enums.TimePreset

/** Lambda for saving time preset to SharedPreferences. */
internal class WeatherPreferencesSaveTimePresetClosure(
    private val preset: TimePreset?,
) : (SharedPreferences.Editor) -> Unit {

  override fun invoke(it: SharedPreferences.Editor) {
    // A null preset passes null, which removes the stored entry.
    it.putString(
        "WEATHER_HISTORY;preset",
        preset?.toString(),
    )
    it.commit()
  }
}
