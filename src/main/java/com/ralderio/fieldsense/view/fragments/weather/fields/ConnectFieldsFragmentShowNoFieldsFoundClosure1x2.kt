/*
 * Dialog action handler that finishes the given activity when triggered; the dialog argument is
 * ignored.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog

internal class ConnectFieldsFragmentShowNoFieldsFoundClosure1x2(private val activity: FragmentActivity) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        activity.finish()
    }
}
