/*
 * Offers preset time spans for weather history, from one day up to three months, each with a short
 * label.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

enum class TimePreset(@StringRes val title: Int) {
  LAST_DAY(R.string.weather_history__24_hours_short),
  LAST_WEEK(R.string.weather_history__7_days_short),
  LAST_4_WEEKS(R.string.weather_history__4_weeks_short),
  LAST_3_MONTHS(R.string.weather_history__3_months_short),
}
