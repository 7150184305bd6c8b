package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.SharedPreferences

/** Lambda for resetting the history tab states flag. */
internal object WeatherPreferencesShouldResetHistoryTabStatesClosure : (SharedPreferences.Editor) -> Unit {

  override fun invoke(it: SharedPreferences.Editor) {
    // Sets the versioned tab-states flag to true; commit() writes it synchronously before
    // returning.
    it.putBoolean(
        "WEATHER_HISTORY;3.7.5;TAB_STATES",
        true,
    )
    it.commit()
  }
}
