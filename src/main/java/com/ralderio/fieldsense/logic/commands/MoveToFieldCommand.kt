/*
 * Moves the camera to frame one field's outline, doing nothing and reporting false when no field
 * is given.
 */
package com.ralderio.fieldsense.logic.commands

import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.PolygonUtils
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

class MoveToFieldCommand(activity: BaseActivity,
                         map: GoogleMap,
                         private val field: Field?) : CameraCommand(activity, map) {

    override fun execute(): Boolean {
        if (field == null) {
            return false
        }
        // Bounds are fitted into a 1000 by 1000 pixel area with 100 pixels of padding, so the
        // map's own size is not consulted.
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(PolygonUtils.fieldToBounds(field), 1000, 1000, 100)
        map.moveCamera(cameraUpdate)

        return true
    }
}
