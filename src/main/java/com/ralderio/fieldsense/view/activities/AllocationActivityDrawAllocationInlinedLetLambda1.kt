/*
 * Applies a finished allocation bitmap to the map screen. It stores the bitmap and lays it over
 * the selected field's bounds as a ground overlay. It builds a Mapper for that field, hides
 * clusters and fields, and turns the menu back on. It throws if no field is selected or the map is
 * null.
 */
package com.ralderio.fieldsense.view.activities

import android.graphics.Bitmap

import com.ralderio.fieldsense.logic.vrm.Mapper
import com.ralderio.fieldsense.utils.PolygonUtils
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlayOptions

internal class AllocationActivityDrawAllocationInlinedLetLambda1 (private val bitMap: Bitmap, private val activity: AllocationActivity): Runnable {
    override fun run() {
        activity.viewModel.setAllocationBitmap(bitMap)
        val field = activity.viewModel.getSelectedField().value!!

        // A zIndex of 1001 keeps the overlay above map items drawn with lower z values.
        val groundOverlayOptions = GroundOverlayOptions()
                .positionFromBounds(PolygonUtils.getLatLngBoundsFromBounds(field.bounds))
                .zIndex(1001.0F)
                .visible(true)
                .image(BitmapDescriptorFactory.fromBitmap(bitMap))

        activity.viewModel.setAllocationOverlay(activity.clusterMapFragment.map!!.addGroundOverlay(groundOverlayOptions))
        activity.viewModel.mapper = Mapper(bitMap, field)
        activity.viewModel.setShouldDisplayClustersAndFields(false)

        activity.setMenuEnabled(true)
    }
}
