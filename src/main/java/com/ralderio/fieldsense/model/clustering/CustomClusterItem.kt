/*
 * Wraps a Field as a map cluster item placed at its polygon's centroid, titled with the field
 * name, with an empty snippet.
 */
package com.ralderio.fieldsense.model.clustering

import com.ralderio.fieldsense.model.realm.Field
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class CustomClusterItem(
    var field: Field
) : ClusterItem {
    /**
     * Computed once at construction; a null centroid falls back to 0,0.
     */
    private val mPosition: LatLng = field.polygon!!.centroid() ?: LatLng(0.0, 0.0)

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String {
        return field.name!!
    }

    override fun getSnippet(): String {
        return ""
    }
}
