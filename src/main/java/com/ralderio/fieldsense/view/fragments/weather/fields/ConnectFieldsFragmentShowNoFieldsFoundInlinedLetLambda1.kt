/*
 * Dialog action that opens the website URL from a string resource and then finishes the activity.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R

/**
 * User wants to go to web
 */
internal class ConnectFieldsFragmentShowNoFieldsFoundInlinedLetLambda1(
    private val activity: FragmentActivity,
    private val fragment: ConnectFieldsFragment
) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        // ACTION_VIEW on the parsed URL lets the system choose an app that can show it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.general__website_url)))
        fragment.startActivity(intent)
        activity.finish()
    }
}
