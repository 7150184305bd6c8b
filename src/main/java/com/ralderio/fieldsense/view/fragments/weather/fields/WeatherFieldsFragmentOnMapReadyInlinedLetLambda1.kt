/*
 * Handles the map's my-location button by asking the view model for the last known location and,
 * once that arrives, centering the map on it at zoom 10.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal class WeatherFieldsFragmentOnMapReadyInlinedLetLambda1(
    private val act: FragmentActivity,
    private val fragment: WeatherFieldsFragment,
    private val map: GoogleMap
) : GoogleMap.OnMyLocationButtonClickListener {
    override fun onMyLocationButtonClick(): Boolean {
        fragment.viewModel.getLastKnownLocation(act) {
            // A null location leaves the camera where it is.
            it?.let {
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
        // Returning true consumes the click, so the map's default my-location centering does not
        // also run.
        return true
    }
}
