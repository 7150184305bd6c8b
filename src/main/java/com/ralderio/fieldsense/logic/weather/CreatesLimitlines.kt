/*
 * Builds dashed chart limit lines at a given value with no label text; both methods use dashes and
 * gaps of 10 with zero phase, and differ only in how the color is given.
 */
package com.ralderio.fieldsense.logic.weather

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.FieldSenseApplication
import com.github.mikephil.charting.components.LimitLine

class CreatesLimitlines {

    fun getAverageLine(value: Float, colorRes: Int): LimitLine {
        val avgLine = LimitLine(value, "")
        // Resolves the color resource through the application-wide context, so callers pass a
        // resource id rather than a color.
        avgLine.lineColor = ContextCompat.getColor(FieldSenseApplication.instance.applicationContext, colorRes)
        avgLine.enableDashedLine(10f, 10f, 0f)
        return avgLine
    }

    /**
     * Takes an already resolved color int and applies it unchanged.
     */
    fun getAverageLine2(value: Float, color: Int): LimitLine {
        val avgLine = LimitLine(value, "")
        avgLine.lineColor = color
        avgLine.enableDashedLine(10f, 10f, 0f)
        return avgLine
    }

}
