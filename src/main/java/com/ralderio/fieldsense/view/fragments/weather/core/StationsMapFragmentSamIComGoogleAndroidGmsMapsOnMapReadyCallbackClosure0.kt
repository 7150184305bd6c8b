/*
 * Adapts a Kotlin function to OnMapReadyCallback, so the given lambda receives the GoogleMap once
 * the map is ready.
 */
package com.ralderio.fieldsense.view.fragments.weather.core

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

class StationsMapFragmentSamIComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0(private val function: (GoogleMap) -> Unit) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) = function.invoke(map)
}
