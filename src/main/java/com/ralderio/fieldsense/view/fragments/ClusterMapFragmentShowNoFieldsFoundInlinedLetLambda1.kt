/*
 * Dialog action for the no-fields message. It opens the URL from R.string.general__website_url
 * with ACTION_VIEW and then finishes the host activity.
 */
package com.ralderio.fieldsense.view.fragments

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R

internal class ClusterMapFragmentShowNoFieldsFoundInlinedLetLambda1(private val activity: FragmentActivity,
                                     private val fragment: ClusterMapFragment): (MaterialDialog) -> Unit {

    /**
     * Opens the website and closes the activity.
     */
    override fun invoke(dialog: MaterialDialog) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(activity.getString(R.string.general__website_url))))
        // Finishing right after the launch means that leaving the viewer does not return to this
        // screen.
        activity.finish()
    }

}
