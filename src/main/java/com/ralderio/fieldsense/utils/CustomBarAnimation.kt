/*
 * Animates a CutOutView's radius toward a target value and re-lays out the view on every frame.
 */
package com.ralderio.fieldsense.utils

import android.view.animation.Animation
import android.view.animation.Transformation

import com.ralderio.fieldsense.view.views.CutOutView

class CustomBarAnimation(private val cutout: CutOutView, private val newRadius: Float) : Animation() {
    private val oldRadius = cutout.radius

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
        // Linear blend: with old 10, new 30 and time 0.5, the radius is 20.
        val radius = oldRadius + (newRadius - oldRadius) * interpolatedTime
        cutout.radius = radius
        cutout.requestLayout()
    }
}
