/*
 * Dialog action for the no-fields message that finishes the host activity and ignores the dialog
 * argument.
 */
package com.ralderio.fieldsense.view.fragments

import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog

internal class ClusterMapFragmentShowNoFieldsFoundClosure1x2(private val activity: FragmentActivity): (MaterialDialog) -> Unit {

    /**
     * Closes the activity.
     */
    override fun invoke(dialog: MaterialDialog) {
        activity.finish()
    }

}
