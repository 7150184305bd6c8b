/*
 * Stateless editor callback that sets a fixed chart-order flag key to true and commits it
 * synchronously.
 */
package com.ralderio.fieldsense.repository.persistence.preferences

import android.content.SharedPreferences

/** Lambda for resetting the chart order flag. */
internal object WeatherPreferencesShouldResetChartOrderClosure : (SharedPreferences.Editor) -> Unit {

  override fun invoke(it: SharedPreferences.Editor) {
    it.putBoolean(
        "WEATHER_HISTORY;3.7.5;CHART_ORDER",
        true,
    )
    it.commit()
  }
}
