/*
 * Three-level rating for spraying conditions. Each level ties a color resource to a normal
 * background drawable and a dark background drawable, so a view can style an item from its state
 * alone.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.ralderio.fieldsense.R

/**
 * Each argument is an Android resource id, and the third is the dark counterpart of the second.
 */
enum class SprayingConditionState(@ColorRes val colorRes: Int,
                                  @DrawableRes val backgroundRes: Int,
                                  @DrawableRes val frontgroundRes: Int) {
    BAD(R.color.color_condition_bad,
            R.drawable.recyclerview_analysis_spraying_condition_bad_background,
            R.drawable.recyclerview_analysis_spraying_condition_bad_dark_background),
    POOR(R.color.color_condition_poor,
            R.drawable.recyclerview_analysis_spraying_condition_poor_background,
            R.drawable.recyclerview_analysis_spraying_condition_poor_dark_background),
    GOOD(R.color.color_condition_good,
            R.drawable.recyclerview_analysis_spraying_condition_good_background,
            R.drawable.recyclerview_analysis_spraying_condition_good_dark_background)
}
