/*
 * Grades ground wetness from DRY to WET, mapping each grade to a good, poor or bad condition
 * colour.
 */
package com.ralderio.fieldsense.model.enums

import androidx.annotation.ColorRes
import com.ralderio.fieldsense.R

enum class PrecipitationState(@ColorRes val colorRes: Int) {
    DRY(colorRes = R.color.color_condition_good),
    MOISE(colorRes = R.color.color_condition_poor),
    WET(colorRes = R.color.color_condition_bad);
}
