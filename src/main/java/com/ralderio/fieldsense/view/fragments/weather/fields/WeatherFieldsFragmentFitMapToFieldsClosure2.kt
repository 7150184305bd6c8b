/*
 * Moves the map camera to a given location at zoom 10, and does nothing when the location is null.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import android.location.Location
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal class WeatherFieldsFragmentFitMapToFieldsClosure2(private val map: GoogleMap) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        location?.let {
            // moveCamera jumps straight to the target without animating.
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        it.latitude,
                        it.longitude
                    ), 10f
                )
            )
        }
    }
}
