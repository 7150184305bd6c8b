/*
 * Lets a host react to a clicked Field and to the GoogleMap once it is ready.
 */
package com.ralderio.fieldsense.view.fragments

import com.ralderio.fieldsense.model.realm.Field
import com.google.android.gms.maps.GoogleMap

interface ClusterMapFragmentCallbacks {
    fun onFieldClicked(field: Field)
    fun mapReady(map: GoogleMap)
}
