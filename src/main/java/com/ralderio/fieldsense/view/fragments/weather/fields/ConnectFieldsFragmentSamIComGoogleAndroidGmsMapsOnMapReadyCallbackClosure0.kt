/*
 * Adapts a Kotlin function to Google Maps' OnMapReadyCallback, passing the possibly null map
 * straight through.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

class ConnectFieldsFragmentSamIComGoogleAndroidGmsMapsOnMapReadyCallbackClosure0(private val function: (GoogleMap?) -> Unit) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap?) {
        function(map)
    }
}
