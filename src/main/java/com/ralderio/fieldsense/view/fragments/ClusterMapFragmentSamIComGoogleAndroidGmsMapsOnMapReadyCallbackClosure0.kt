/*
 * Adapts a Kotlin function to OnMapReadyCallback by handing the ready GoogleMap straight to it.
 */
package com.ralderio.fieldsense.view.fragments

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

class ClusterMapFragmentSamIComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0(private val function: (GoogleMap) -> Unit): OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        function(map)
    }
}
