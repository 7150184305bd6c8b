/*
 * Converts dp to pixels, using system metrics when no context is given. The result is truncated,
 * e.g. 1.5 dp at density 3 gives 4.
 */
package com.ralderio.fieldsense.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object DisplayUtils {

    fun dpToPx(context: Context?, dp: Float): Int {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
}
