/*
 * Asks the user for an address through an input dialog and moves a Google map to the place the
 * geocoder finds for it. show opens the dialog, and its confirm action dismisses it and passes the
 * trimmed text and the map to search. search geocodes the text and then either repositions the
 * camera or shows a toast when nothing matched. The map is checked only at search time, so a null
 * map still lets the dialog open and just logs a warning once the user confirms.
 */
package com.ralderio.fieldsense.view.dialogs

import android.app.Activity
import android.location.Geocoder
import android.text.InputType
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale

class AddressSearchDialog(private val activity: Activity) {

    fun show(map: GoogleMap?) {
        DialogHelper.showInputDialog(
            activity, R.string.scounting_menu__find_address, R.string.scounting_menu__find_address_description,
            R.string.scounting_menu__address, InputType.TYPE_CLASS_TEXT,
            { dialog, input ->
                dialog.dismiss()
                // Drops leading and trailing characters at or below a space, the same rule as
                // String.trim, so "  Main Street " becomes "Main Street".
                search(input.toString().trim { it <= ' ' }, map)
            },
            CustomDialogButtonItem(
                activity.getString(R.string.general__go), ContextCompat.getColor(activity, R.color.primary)
            ),
            CustomDialogButtonItem(activity.getString(R.string.general__cancel),
                ContextCompat.getColor(activity, R.color.md_grey_500),
                { it.dismiss() })
        )
    }

    private fun search(address: String, map: GoogleMap?) {
        if(map == null) {
            Log.w(TAG, "Map not found/ready!")
            return
        }

        val geoCoder = Geocoder(activity, Locale.getDefault())
        try {
            val results = geoCoder.getFromLocationName(address, 5)
            // Up to five matches are requested but only the first is used; a null or empty result
            // means no match and shows the failure toast.
            if (!results.isNullOrEmpty()) {
                val latitude = results[0].latitude
                val longitude = results[0].longitude

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 13.toFloat()))
                map.animateCamera(CameraUpdateFactory.zoomTo(13.toFloat()), 2000, null)
            } else {
                Toast.makeText(activity, R.string.error_address__find_address_failed_description, Toast.LENGTH_LONG).show()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        private val TAG = AddressSearchDialog::class.java.simpleName
    }
}
