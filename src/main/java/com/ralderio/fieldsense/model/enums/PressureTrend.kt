/*
 * Names the three ways air pressure can move, each with its own trend icon.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.DrawableRes
import com.ralderio.fieldsense.R

enum class PressureTrend(@get:DrawableRes val iconRes: Int) {
    RISING(R.drawable.ic_pressure_rising),
    FALLING(R.drawable.ic_pressure_falling),
    STILL(R.drawable.ic_pressure_still);
}
