/*
 * Draws the text lines of one label level into a bitmap used as a map marker icon. The display
 * level's index picks the level; a null level, an out-of-range index or all-blank lines give no
 * icon. Each line is white and centred with a black shadow, and lines are stacked top to bottom,
 * each in its own typeface.
 */
package com.ralderio.fieldsense.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue

import com.ralderio.fieldsense.model.enums.DisplayLevel
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import kotlin.math.ceil

class FieldTextRenderer(context: Context) {

    class Entry(val text: String?, val typeface: Typeface)

    class Level(var entries: List<Entry> = emptyList())

    private val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context.resources.displayMetrics)
    private val shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_RADIUS_DP, context.resources.displayMetrics)
    /**
     * Padding of twice the shadow radius keeps the shadow inside the bitmap, e.g. 2 dp at density
     * 2 gives a 4 px radius and 8 px padding.
     */
    private val padding = ceil(shadowRadius * 2).toInt()

    fun getIcon(levels: List<Level>, displayLevel: DisplayLevel?): BitmapDescriptor? {
        val level = displayLevel?.let { levels.getOrNull(it.index) } ?: return null
        val lines = level.entries.filter { !it.text.isNullOrBlank() }
        if (lines.isEmpty()) return null

        val paints = lines.map { entry ->
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = entry.typeface
                textSize = this@FieldTextRenderer.textSize
                color = Color.WHITE
                textAlign = Paint.Align.CENTER
                setShadowLayer(shadowRadius, 0f, 0f, Color.BLACK)
            }
        }

        val lineHeights = paints.map { it.fontMetrics.let { metrics -> metrics.descent - metrics.ascent } }
        val width = lines.indices.maxOf { paints[it].measureText(lines[it].text) } + 2 * padding
        val height = lineHeights.sum() + 2 * padding

        val bitmap = Bitmap.createBitmap(ceil(width).toInt(), ceil(height).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        var top = padding.toFloat()
        lines.forEachIndexed { index, entry ->
            val paint = paints[index]
            // The baseline is the line top minus the negative ascent, so glyphs start at top. The
            // !! holds because null and blank texts were filtered out.
            canvas.drawText(entry.text!!, bitmap.width / 2f, top - paint.fontMetrics.ascent, paint)
            top += lineHeights[index]
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    companion object {
        private const val TEXT_SIZE_SP = 13f
        private const val SHADOW_RADIUS_DP = 2f
    }
}
