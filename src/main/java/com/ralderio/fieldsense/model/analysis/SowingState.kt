/*
 * Sowing verdicts, each with a label string, a color and a priority that ranks NO_DATA (-1) below
 * UNSUITABLE, SUITABLE and OPTIMAL (0 to 2).
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.R

enum class SowingState(val stringRes: Int, val colorRes: Int, val priority: Int) {
    UNSUITABLE(R.string.analysis_state__unsuitable, R.color.color_condition_bad, 0),
    SUITABLE(R.string.analysis_state__suitable, R.color.color_condition_poor, 1),
    OPTIMAL(R.string.analysis_state__optimal, R.color.color_condition_good, 2),
    NO_DATA(R.string.general__no_data, R.color.md_blue_grey_500, -1)
}
