/*
 * Sorts ambient light, given in lux, into coarse conditions, each paired with a drawable icon;
 * OVERCAST and GRAY share one icon.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.DrawableRes
import com.ralderio.fieldsense.R

enum class LightCondition(@get:DrawableRes val iconRes: Int) {
  CLEAR(iconRes = R.drawable.ic_light_condition_clear),
  SUNNY(iconRes = R.drawable.ic_light_condition_sunny),
  CLOUDY(iconRes = R.drawable.ic_light_condition_cloudy),
  OVERCAST(iconRes = R.drawable.ic_light_condition_overcast),
  GRAY(iconRes = R.drawable.ic_light_condition_overcast),
  DARK(iconRes = R.drawable.ic_light_condition_dark)
  ;

  companion object {
    /**
     * Bands are tested from brightest down and the first match wins, so 15000 lux passes the SUNNY
     * test; any value matching no band falls to DARK.
     */
    fun fromLux(lux: Float): LightCondition {
      return when {
        lux > 30000 && lux < Int.MAX_VALUE -> CLEAR
        lux > 11000 && lux < 29999 -> SUNNY
        lux > 5000 && lux < 10999 -> CLOUDY
        lux > 1100 && lux < 4999 -> OVERCAST
        lux > 100 && lux < 1099 -> GRAY
        else -> DARK
      }
    }
  }
}
