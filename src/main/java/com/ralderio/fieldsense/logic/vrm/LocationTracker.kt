/*
 * Collects location fixes from the GPS and network providers, requested on the main looper, and
 * forwards them to registered map listeners. Registration is attempted at construction and again
 * on every addListener, so it starts once Permissions.canUseGps allows it. The fused provider's
 * last known fix seeds lastLocation, and each new listener immediately receives the latest fix.
 * deactivate stops updates and drops every listener.
 */
package com.ralderio.fieldsense.logic.vrm

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import com.ralderio.fieldsense.logic.Permissions
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.LocationSource

import java.util.concurrent.CopyOnWriteArrayList

import timber.log.Timber

class LocationTracker(private val activity: Activity) : LocationListener {

    private val locationManager = activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private val listeners = CopyOnWriteArrayList<LocationSource.OnLocationChangedListener>()
    private var active = false

    private var lastLocation: Location? = null

    init {
        activate()
    }

    fun addListener(listener: LocationSource.OnLocationChangedListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        activate()
        lastLocation?.let { listener.onLocationChanged(it) }
    }

    fun removeListener(listener: LocationSource.OnLocationChangedListener) {
        listeners.remove(listener)
    }

    fun deactivate() {
        if (active) {
            locationManager?.removeUpdates(this)
            active = false
        }
        listeners.clear()
    }

    private fun activate() {
        val manager = locationManager ?: return
        if (active || !Permissions.canUseGps(activity)) return

        try {
            LocationServices.getFusedLocationProviderClient(activity).lastLocation.addOnSuccessListener { location ->
                if (location != null && lastLocation == null) {
                    onLocationChanged(location)
                }
            }
            // Only providers the device reports are requested, every second with no minimum
            // distance. If none exists, active stays false and the next activate call tries again.
            PROVIDERS.filter { manager.allProviders.contains(it) }.forEach { provider ->
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper())
                active = true
            }
        } catch (e: SecurityException) {
            Timber.e(e)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }
    }

    override fun onLocationChanged(location: Location) {
        val last = lastLocation
        // A non-GPS fix arriving less than 10 s after a GPS fix is ignored. E.g. GPS at 100000 ms,
        // then network at 105000 ms, is dropped, but network at 111000 ms is accepted.
        if (last != null && last.provider == LocationManager.GPS_PROVIDER && location.provider != LocationManager.GPS_PROVIDER
                && location.time - last.time < STALE_MS) {
            return
        }
        lastLocation = location
        // The copy-on-write list lets a listener remove itself during this loop.
        listeners.forEach { it.onLocationChanged(location) }
    }

    companion object {
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        private const val MIN_TIME_MS = 1000L
        private const val MIN_DISTANCE_M = 0f
        private const val STALE_MS = 10_000L
    }
}
