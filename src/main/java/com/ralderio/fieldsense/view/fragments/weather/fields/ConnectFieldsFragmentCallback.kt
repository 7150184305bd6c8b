/*
 * Callbacks for a ready Google map and a clicked field.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import com.google.android.gms.maps.GoogleMap

interface ConnectFieldsFragmentCallback {

    fun mapReady(map: GoogleMap)

    fun onFieldClicked()
}
