/*
 * Risk levels for pest analyses. Each carries a label string, a colour and a severity from 3 for
 * high down to -1 for missing data, and none supplies an image.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.R

enum class PestRisk(
    override val labelRes: Int,
    override val colorRes: Int,
    override val severity: Int
) : Risk {

    HIGH(R.string.analysis_state__high_risk, R.color.md_red_A700, 3),
    MEDIUM(R.string.analysis_state__moderate_risk, R.color.md_orange_A700, 2),
    LOW(R.string.analysis_state__low_risk, R.color.md_yellow_A700, 1),
    NONE(R.string.analysis_state__no_risk, R.color.md_green_A700, 0),
    NO_DATA(R.string.general__no_data, R.color.md_blue_grey_500, -1);

    override val imageRes: Int?
        get() = null
}
