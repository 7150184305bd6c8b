/*
 * Lists the fungus risk levels, each with a label string, a color, an optional icon and a numeric
 * severity required by the Risk interface.
 */
package com.ralderio.fieldsense.model.analysis

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralderio.fieldsense.R

enum class FungusRisk(@StringRes override val labelRes: Int,
                      @ColorRes  override val colorRes: Int,
                      @DrawableRes  override val imageRes: Int? = null,
                      override val severity: Int
): Risk {
    /**
     * Only CRITICAL supplies an icon; every other level keeps the null default for imageRes.
     */
    CRITICAL(R.string.analysis_state__critical_risk, R.color.md_red_900, R.drawable.ic_warning, 5),
    HIGH(R.string.analysis_state__high_risk, R.color.md_red_700, severity = 4),
    INCREASED(R.string.analysis_state__increased_risk, R.color.md_orange_300, severity = 3),
    MEDIUM(R.string.analysis_state__moderate_risk, R.color.md_yellow_400, severity = 2),
    LOW(R.string.analysis_state__low_risk, R.color.md_blue_700, severity = 1),
    NONE(R.string.analysis_state__no_risk, R.color.md_green_A400, severity = 0),
    /**
     * PROTECTED shares NONE's color and severity 0, so only its label tells them apart.
     */
    PROTECTED(R.string.analysis_state__protected, R.color.md_green_A400, severity = 0),
    /**
     * NO_DATA has severity -1, the lowest of all levels, below NONE and PROTECTED at 0.
     */
    NO_DATA(R.string.general__no_data, R.color.md_blue_grey_500, severity = -1),
}
