/*
 * Describes the two actions offered when saving, each bundling a label, a circular button
 * background and an icon.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

/**
 * POSTPONE pairs a snooze icon with a blue-grey button, and ADJUST pairs a check-circle icon with
 * a green one.
 */
enum class SaveState(@StringRes val titleRes: Int, @DrawableRes val backgroundRes: Int, @DrawableRes val imageRes: Int) {
  POSTPONE(R.string.general__postpone, R.drawable.button_circular_background_md_blue_grey_700, R.drawable.ic_snooze),
  ADJUST(R.string.weather_data_analysis__adjust, R.drawable.button_circular_background_green, R.drawable.ic_check_circle),
}
