/*
 * Turns a fetched notes transfer object into note models, building each entry with a fresh
 * NoteBuilder, so order and count match the server list.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.builders.NoteBuilder
import com.ralderio.fieldsense.model.realm.Note
import io.reactivex.functions.Function

internal object KanisaClientGetNotesClosure2 : Function<NotesTO, List<Note>> {
    override fun apply(notesTO: NotesTO): List<Note> {
        return notesTO.notes.map { NoteBuilder().fromTransferObject(it).build() }
    }
}
