/*
 * Text span that applies a given typeface, and a colour when drawing, while faking any style the
 * old typeface had that the new one lacks.
 */
package com.ralderio.fieldsense.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypeFaceSpan(family: String, private val typeface: Typeface, private val color: Int) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        apply(ds)
        ds.color = color
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // E.g. old BOLD_ITALIC (3) with new BOLD (1) gives 3 and not 1 = ITALIC, so only the skew
        // is faked.
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = typeface
    }
}
