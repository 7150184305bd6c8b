/*
 * Deletes the given note from the map and from stored notes through the owning closure's tool.
 */
package com.ralderio.fieldsense.logic.drawing

import com.ralderio.fieldsense.model.realm.Note

internal class NoteDrawerToolShowDialogFragmentOnDeleteClosure1x1(private val owner: NoteDrawerToolShowDialogFragmentClosure,
                                  private val deletedNote: Note)
    : Runnable
{
    override fun run() {
        owner.tool.deleteNote(deletedNote)
    }
}
