/*
 * Checks and requests location access for the map screens. One call prompts the user to turn on
 * device location services; the other two check for and ask for the runtime location permissions.
 * The object holds no state. The result of the permission request comes back to the activity's
 * onRequestPermissionsResult under REQUEST_USER_LOCATION.
 */
package com.ralderio.fieldsense.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper

object Permissions {
    /**
     * Request code sent with the permission request so the activity can match the result callback
     * to it.
     */
    const val REQUEST_USER_LOCATION = 0xFFFD

    fun requestLocationServices(activity: Activity, onPermissionDenied: () -> Unit = {}) {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var haveBothProviders = true

        // The flag turns false only when the GPS and network providers are both off; if either one
        // is on, no dialog is shown.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            haveBothProviders = false
        }

        if (!haveBothProviders) {
            // The settings button opens the system location settings screen for a result, while
            // the cancel button only runs onPermissionDenied.
            DialogHelper.showCustomDialog(
                    activity = activity,
                    title = activity.getString(R.string.gps__enable_gps),
                    message = activity.getString(R.string.gps__enable_gps_description),

                    positiveButton = CustomDialogButtonItem(
                            title = activity.getString(R.string.settings__settings_title),
                            colorRes = ContextCompat.getColor(activity, R.color.md_green_500),
                            callback = { activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 24114) }
                    ),

                    negativeButton = CustomDialogButtonItem(
                            title = activity.getString(R.string.general__cancel),
                            colorRes = ContextCompat.getColor(activity, R.color.md_grey_500),
                            callback = { onPermissionDenied() }
                    )
            )
        }
    }

    fun canUseGps(context: Context): Boolean {
        // True only when both fine and coarse location are granted; if either one is missing, it
        // returns false.
        return ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun requestGPSPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_USER_LOCATION)
    }
}
