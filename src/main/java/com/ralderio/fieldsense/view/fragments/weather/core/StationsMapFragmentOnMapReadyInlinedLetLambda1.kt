/*
 * Handles the map's my-location button: it asks the fragment's view model for the last known
 * location and moves the camera there at zoom 10. Returning true stops the map's default
 * recentering, and a null location leaves the camera unchanged.
 */
package com.ralderio.fieldsense.view.fragments.weather.core

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal class StationsMapFragmentOnMapReadyInlinedLetLambda1(private val act: FragmentActivity, private val fragment: StationsMapFragment, private val map: GoogleMap) : GoogleMap.OnMyLocationButtonClickListener {
    override fun onMyLocationButtonClick(): Boolean = true.also {
        fragment.viewModel.getLastKnownLocation(act) { location ->
            location?.run {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 10f))
            }
        }
    }
}
