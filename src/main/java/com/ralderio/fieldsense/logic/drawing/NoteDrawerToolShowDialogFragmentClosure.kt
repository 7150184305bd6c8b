/*
 * Receives the note dialog's callbacks for a NoteDrawerTool. Dismissing resets the tool. Saving
 * converts the edited note with NoteBuilder and sends it to the kanisa service, posting it when
 * isNew is set and putting it otherwise. Deleting resets the tool and passes a closure to
 * tool.OnUI.
 */
package com.ralderio.fieldsense.logic.drawing

import android.graphics.Bitmap

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.builders.NoteBuilder
import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.view.dialogs.NoteDetails

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NoteDrawerToolShowDialogFragmentClosure internal constructor(
    internal val tool: NoteDrawerTool,
    internal val note: Note,
    internal val isNew: Boolean
) : NoteDetails.CallbackListener {

    override fun onDismiss() {
        tool.reset()
    }

    override fun onSave(updatedNote: Note, bitmap: Bitmap?) {
        val kanisaService = FieldSenseApplication.instance.kanisaService
        // The updatedNote from the dialog, not the constructor's note, is sent. The request is
        // subscribed on a new thread and observed on the main thread, where the two closures
        // receive the result or the error.
        NoteBuilder()
            .fromNote(updatedNote)
            .buildTransferObject()
            .let { note ->
                (if (isNew) kanisaService.postNoteRx(note) else kanisaService.putNoteRx(note))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                    .subscribe(
                        NoteDrawerToolShowDialogFragmentOnSaveClosure1x1(this, updatedNote),
                        NoteDrawerToolShowDialogFragmentOnSaveClosure1x2
                    )
            }
    }

    override fun onDelete(deletedNote: Note) {
        tool.reset()
        // The tool is reset before the closure holding the deleted note is handed to OnUI.
        tool.OnUI(NoteDrawerToolShowDialogFragmentOnDeleteClosure1x1(this, deletedNote))
    }
}
