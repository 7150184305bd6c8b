/*
 * Renders a drawable or a measured view into an ARGB bitmap; the drawable result is wrapped as a
 * map marker icon.
 */
package com.ralderio.fieldsense.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object DrawableUtils {

    fun getMarkerIconFromDrawable(drawable: Drawable): BitmapDescriptor {
        // Drawables without an intrinsic size report -1, so both sides are raised to at least 1 px
        // for createBitmap.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun bitmapFromView(view: View): Bitmap? {
        // A view that has not been measured yet has zero size, so null is returned instead of a
        // bitmap.
        if (view.measuredWidth <= 0 || view.measuredHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
