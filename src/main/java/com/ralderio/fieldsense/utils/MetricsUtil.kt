/*
 * Converts between dp and pixels using the display density, and uses system resources when no
 * context is given.
 */
package com.ralderio.fieldsense.utils

import android.content.Context
import android.content.res.Resources

object MetricsUtil {
    fun convertDpToPixel(dp: Float, context: Context?): Float {
        val resources = context?.resources ?: Resources.getSystem()
        val metrics = resources.displayMetrics
        // densityDpi / 160 is the scale factor; at 480 dpi, 10 dp becomes 30 px.
        return dp * (metrics.densityDpi / 160f)
    }

    fun convertPixelsToDp(px: Float, context: Context?): Float {
        val resources = context?.resources ?: Resources.getSystem()
        val metrics = resources.displayMetrics
        return px / (metrics.densityDpi / 160f)
    }
}
