/*
 * Defines indicators shown for a weather station, each with a title, a description and a colour;
 * only a rain indicator exists, using the weather primary colour.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

enum class WeatherStationIndicator(@StringRes val titleRes: Int, @StringRes val descriptionRes: Int, @ColorRes val colorRes: Int) {
  RAIN(R.string.weather__precipitation_indicator_title, R.string.weather__precipitation_indicator_message, R.color.weather_primary),
}
