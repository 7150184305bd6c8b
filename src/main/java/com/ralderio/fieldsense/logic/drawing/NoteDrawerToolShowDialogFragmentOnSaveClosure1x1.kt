/*
 * After a successful save, ends any drawing in progress and asks the listener to refresh the notes
 * of the saved note's field.
 */
package com.ralderio.fieldsense.logic.drawing

import com.ralderio.fieldsense.model.realm.Note
import io.reactivex.functions.Consumer

internal class NoteDrawerToolShowDialogFragmentOnSaveClosure1x1(private val owner: NoteDrawerToolShowDialogFragmentClosure, private val updatedNote: Note)
    : Consumer<Any>
{
    override fun accept(t: Any) {
        owner.tool.reset()

        owner.tool.mListener?.updateNote(updatedNote.fieldId)
    }
}
