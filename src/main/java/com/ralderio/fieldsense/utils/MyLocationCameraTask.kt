/*
 * Builds a camera update centred on the device's last known location at the given zoom and hands
 * it to the callback. doInBackground only starts the location request and returns at once. The
 * callback runs later from the success listener, and never runs without GPS permission or a known
 * location.
 */
package com.ralderio.fieldsense.utils

import android.app.Activity
import android.os.AsyncTask

import com.ralderio.fieldsense.logic.Permissions
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

class MyLocationCameraTask(var zoom: Float, private val completionCallback: ((CameraUpdate) -> Any)) : AsyncTask<Activity, Void?, Void?>() {
    override fun doInBackground(vararg params: Activity): Void? {
        // The first execute argument must be the activity; a call with no arguments throws.
        val activity = params[0]
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)

        if (!Permissions.canUseGps(activity)) return null

        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), zoom)
                completionCallback(cameraUpdate)
            }
        }
        return null
    }
}
