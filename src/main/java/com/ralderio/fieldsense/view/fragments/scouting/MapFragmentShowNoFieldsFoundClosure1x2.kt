/*
 * Dialog action for the no-fields message that finishes the host activity, ignoring the dialog
 * argument.
 */
package com.ralderio.fieldsense.view.fragments.scouting

import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog

internal class MapFragmentShowNoFieldsFoundClosure1x2(private val activity: FragmentActivity): (MaterialDialog) -> Unit {

    /**
     * Closes the activity.
     */
    override fun invoke(dialog: MaterialDialog) {
        activity.finish()
    }

}
