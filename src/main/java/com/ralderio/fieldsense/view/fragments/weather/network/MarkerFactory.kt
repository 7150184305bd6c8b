/*
 * Draws map markers for weather clusters. Each marker is a circular bitmap filled with the color
 * NetworkColorScales gives for the sensor type and value, and labelled with the rounded value.
 * googleMap must be assigned before any marker can be made. The markers map keeps one MarkerHolder
 * per cluster, so a later call for the same cluster first removes the old marker from the map.
 */
package com.ralderio.fieldsense.view.fragments.weather.network

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.ralderio.fieldsense.logic.weather.MarkerHolder
import com.ralderio.fieldsense.logic.weather.network.NetworkColorScales
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.model.weather.WeatherCluster
import com.ralderio.fieldsense.model.weather.WeatherLocation
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.utils.boldFont
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MarkerFactory(private val activity: Activity) {

    var googleMap: GoogleMap? = null
    var markers: MutableMap<WeatherCluster, MarkerHolder?> = mutableMapOf()

    private val colorScales = NetworkColorScales()

    /**
     * Returns null without touching markers when the map or either coordinate is missing. The
     * cluster's old holder is taken out of markers and its marker off the map, but the new holder
     * is only returned, so storing it is left to the caller.
     */
    fun createSingleClusterHolder(weatherCluster: WeatherCluster, sensorType: NetworkSensorType, location: WeatherLocation,
                                  value: Float?): MarkerHolder? {
        val map = googleMap ?: return null
        val latitude = location.latitude ?: return null
        val longitude = location.longitude ?: return null
        markers.remove(weatherCluster)?.marker?.remove()

        // An anchor of 0.5, 0.5 centres the round icon on the coordinate.
        val marker = map.addMarker(MarkerOptions()
                .position(LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(createBitmap(sensorType, value)))
                .anchor(0.5f, 0.5f))
        return MarkerHolder(marker, value)
    }

    private fun createBitmap(sensorType: NetworkSensorType, value: Float?): Bitmap {
        val interval = colorScales.getInterval(sensorType, value)
        // 36 dp in pixels, kept at least 1 because Bitmap.createBitmap rejects a zero size.
        val size = DisplayUtils.dpToPx(activity, 36f).coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val radius = size / 2f

        // Color.parseColor throws IllegalArgumentException if the interval's color string is not a
        // color it recognises.
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor(interval.color) }
        canvas.drawCircle(radius, radius, radius, fillPaint)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(interval.contrast)
            textAlign = Paint.Align.CENTER
            textSize = size / 3f
            typeface = boldFont
        }
        // 24-hour air and soil temperatures show whole numbers and other types show one decimal; a
        // null value shows "-".
        val text = value?.let { it.roundTo(if (sensorType == NetworkSensorType.AIRTEMP_24h || sensorType == NetworkSensorType.SOILTEMP_24h) 0 else 1) } ?: "-"
        // The baseline is moved so the middle of the text sits on the centre. Ascent is negative,
        // so with ascent -12 and descent 3 on radius 18 the baseline is 18 + 4.5 = 22.5.
        canvas.drawText(text, radius, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        return bitmap
    }
}
