/*
 * Maps per-field note transfer objects to note models, using a new NoteBuilder for each;
 * mapNotNull leaves out any entry whose build() yields null.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.builders.NoteBuilder
import com.ralderio.fieldsense.model.realm.Note
import io.reactivex.functions.Function

internal object KanisaClientGetNotesForFieldClosure : Function<List<NoteTo>, List<Note>> {
    override fun apply(notesTOs: List<NoteTo>): List<Note> {
        return notesTOs.mapNotNull { NoteBuilder().fromTransferObject(it).build() }
    }
}
