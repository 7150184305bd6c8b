/*
 * Adapts a Kotlin function to OnMapReadyCallback by passing the ready GoogleMap directly to it.
 */
package com.ralderio.fieldsense.view.fragments.scouting

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

internal class MapFragmentSamComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0(private val function: (GoogleMap) -> Unit): OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        function(map)
    }
}
