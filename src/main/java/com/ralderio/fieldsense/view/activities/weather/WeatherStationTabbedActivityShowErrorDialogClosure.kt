/*
 * Shows the generic unknown-error dialog over the weather station activity as a Runnable, building
 * its single OK button from the activity's string and primary colour resources.
 */
package com.ralderio.fieldsense.view.activities.weather

import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper

class WeatherStationTabbedActivityShowErrorDialogClosure(private val activity: WeatherStationTabbedActivity) : Runnable {

    override fun run() {

        val buttonText = activity.getString(R.string.general__ok)
        val buttonTextColor = ContextCompat.getColor(activity, R.color.colorPrimary)
        // Pressing OK finishes the whole activity rather than just closing the dialog, so the user
        // leaves the screen after the error.
        val action: (MaterialDialog) -> Unit = { activity.finish() }

        DialogHelper.showUnknownErrorDialog(activity, CustomDialogButtonItem(buttonText, buttonTextColor, action))
    }
}
