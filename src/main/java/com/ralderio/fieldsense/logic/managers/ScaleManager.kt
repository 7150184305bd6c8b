/*
 * Shows a colour legend view for the current map layer: a left-to-right gradient for the vitality
 * and variations layers, and hidden for any other type. init calls setType(null), so the view
 * starts hidden. Without a view, every call does nothing.
 */
package com.ralderio.fieldsense.logic.managers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

import com.ralderio.fieldsense.model.enums.MapLayers

class ScaleManager private constructor(private val context: Context, private val scaleView: View?) {

    fun setType(type: MapLayers.TYPE?) {
        val view = scaleView ?: return
        val colors = when (type) {
            MapLayers.TYPE.VITALITY -> VITALITY_COLORS
            MapLayers.TYPE.VARIATIONS -> VARIATIONS_COLORS
            else -> null
        }

        if (colors == null) {
            view.visibility = View.GONE
            return
        }

        view.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors).apply {
            // The 4 dp radius is converted to pixels with the display density, e.g. 4 × 2.75 = 11
            // px.
            cornerRadius = CORNER_RADIUS_DP * context.resources.displayMetrics.density
        }
        view.visibility = View.VISIBLE
    }

    companion object {
        private const val CORNER_RADIUS_DP = 4f

        private val VITALITY_COLORS = intArrayOf(
                Color.parseColor("#a50026"),
                Color.parseColor("#f46d43"),
                Color.parseColor("#fee08b"),
                Color.parseColor("#a6d96a"),
                Color.parseColor("#006837"))

        private val VARIATIONS_COLORS = intArrayOf(
                Color.parseColor("#d7191c"),
                Color.parseColor("#ffffbf"),
                Color.parseColor("#2b83ba"))

        fun init(context: Context, scaleView: View?): ScaleManager {
            return ScaleManager(context, scaleView).apply { setType(null) }
        }
    }
}
