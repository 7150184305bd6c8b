/*
 * Draws the user's travelled path on a GoogleMap as one polyline fed by a LocationTracker. Points
 * are recorded only after start() has registered the listener and toggleTracking(true) has been
 * called. stop(), toggleTracking(false) and setBounds all discard the current path and remove the
 * line from the map.
 */
package com.ralderio.fieldsense.logic.vrm

import android.location.Location

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GpsPathDrawer(
        private val locationTracker: LocationTracker,
        private val map: GoogleMap) : LocationSource.OnLocationChangedListener {

    private val path = mutableListOf<LatLng>()
    private var polyline: Polyline? = null
    private var bounds: LatLngBounds? = null
    private var tracking = false
    private var started = false

    fun start() {
        if (started) return
        started = true
        locationTracker.addListener(this)
    }

    fun stop() {
        started = false
        locationTracker.removeListener(this)
        resetPath()
    }

    fun toggleTracking(enable: Boolean) {
        tracking = enable
        if (!enable) {
            resetPath()
        }
    }

    fun setBounds(bounds: LatLngBounds?) {
        this.bounds = bounds
        resetPath()
    }

    fun resetPath() {
        path.clear()
        polyline?.remove()
        polyline = null
    }

    override fun onLocationChanged(location: Location) {
        if (!started || !tracking) return

        val point = LatLng(location.latitude, location.longitude)
        // With no bounds every point is accepted; with bounds, points outside them are dropped. A
        // fix identical to the previous point is not appended.
        if (bounds?.contains(point) == false) return
        if (path.lastOrNull() == point) return

        path.add(point)
        // The first point creates the polyline; each later point replaces its point list with the
        // whole path.
        polyline?.let { it.points = path } ?: run {
            polyline = map.addPolyline(
                    PolylineOptions()
                            .addAll(path)
                            .color(PATH_COLOR)
                            .width(PATH_WIDTH)
                            .zIndex(PATH_Z_INDEX)
            )
        }
    }

    companion object {
        private val PATH_COLOR = 0xCC1565C0.toInt()
        private const val PATH_WIDTH = 12f
        /**
         * A higher z-index draws the path above map overlays that use a lower one.
         */
        private const val PATH_Z_INDEX = 1002f
    }
}
