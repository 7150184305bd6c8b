package com.ralderio.fieldsense.view.activities.weather

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/**
 * EditCropsActivityOnMapReadyClosure listens to clicks on the my location button on the map. If
 * pressed, the user's last known location is retrieved and the camera is moved to it.
 */
internal class EditCropsActivityOnMapReadyClosure(
        private val activity: EditCropsActivity) :
        GoogleMap.OnMyLocationButtonClickListener {

    override fun onMyLocationButtonClick(): Boolean {
        activity.viewModel.getLastKnownLocation(activity){
            if (it != null) {
                val position = CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 10.0f)
                activity.map.moveCamera(position)
            }
        }
        // Returning true consumes the click, so the map's default camera move is skipped. The
        // camera moves only when a non-null location arrives.
        return true
    }
}
