package com.ralderio.fieldsense.repository.service

import io.reactivex.functions.Function

// Falls back to an empty note list when loading the notes fails
internal object KanisaClientGetNotesClosure : Function<Throwable, NotesTO> {
    /**
     * Any failure, of any Throwable type, is swallowed here, so subscribers see an empty NotesTO
     * and never an error.
     */
    override fun apply(it: Throwable): NotesTO {
        return NotesTO(emptyList())
    }
}
