/*
 * Saves a list of notes to the kanisa preferences store; the Unit result carries no data, so this
 * step exists only for the save.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import io.reactivex.functions.Function

internal object KanisaClientGetNotesClosure3 : Function<List<Note>, Unit> {
    override fun apply(notes: List<Note>) {
        Preferences.kanisa().saveNotes(notes)
    }
}
