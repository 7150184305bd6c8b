/*
 * Frames all of the user's fields at once, falling back to a fixed point when there are none.
 */
package com.ralderio.fieldsense.logic.commands

import android.app.Activity

import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.PolygonUtils
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

class MoveToMyFieldsCommand(activity: Activity,
                            map: GoogleMap,
                            val fields: List<Field>,
                            val defaultLatLng: LatLng) : CameraCommand(activity, map) {

    override fun execute(): Boolean {
        if (fields.isEmpty()) {
            // With no fields the camera still moves, to defaultLatLng at zoom 10 rather than the
            // inherited zoom, but false is returned.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 10f))
            return false
        }
        // Bounds cover every field with 50 pixels of padding on each side.
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(PolygonUtils.fieldsToBounds(fields), 50)
        map.moveCamera(cameraUpdate)
        return true
    }


}
