/*
 * Handles taps on markers of the cluster map. While the view model reports that fields are not
 * shown, each tap animates the camera two zoom levels closer, centred on the tapped marker, over
 * 500 ms. Every tap is consumed either way.
 */
package com.ralderio.fieldsense.view.fragments

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

internal class ClusterMapFragmentCreateAndZoomToClusteredItemsInlinedLetLambda1(private val map: GoogleMap,
                                          private val fragment: ClusterMapFragment):
    GoogleMap.OnMarkerClickListener {

    override fun onMarkerClick(marker: Marker): Boolean {
        // The non-null assertion throws if shouldShowFields() holds no value yet.
        val canZoom = fragment.viewModel.shouldShowFields().value!!
        if (!canZoom) {
            val currentZoom = map.cameraPosition.zoom
            val desiredZoom = currentZoom + 2
            // The zoom is skipped near the limit. For example, at zoom 19.5 with a maximum of 21
            // the target 21.5 is too high, so the camera stays still.
            if (desiredZoom <= map.maxZoomLevel) {
                val markerLat = marker.position.latitude
                val markerLon = marker.position.longitude
                map.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(LatLng(markerLat, markerLon), desiredZoom), 500, null)
            }
        }
        // Returning true tells GoogleMap the tap is handled, so its default marker behaviour does
        // not run.
        return true
    }
}
