/*
 * Lists the ways precipitation can be summed, each with a title and a position matching its
 * declaration order.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

enum class PrecipitationPreferenceType(val position: Int, @StringRes val titleRes: Int) {
  TWENTY_FOUR_HOURS(0, R.string.weather__precipitation_type_24h),
  DAILY(1, R.string.weather__precipitation_type_daily),
}
