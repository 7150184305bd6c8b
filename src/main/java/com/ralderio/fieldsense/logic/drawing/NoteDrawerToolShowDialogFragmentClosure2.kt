/*
 * A Runnable that, when run, shows the given NoteDetails dialog on the given FragmentManager under
 * NoteDetails.TAG.
 */
package com.ralderio.fieldsense.logic.drawing

import androidx.fragment.app.FragmentManager

import com.ralderio.fieldsense.view.dialogs.NoteDetails

internal class NoteDrawerToolShowDialogFragmentClosure2(
    private val noteDetails: NoteDetails,
    private val fm: FragmentManager
) : Runnable {
    override fun run() {
        noteDetails.show(fm, NoteDetails.TAG)
    }
}
