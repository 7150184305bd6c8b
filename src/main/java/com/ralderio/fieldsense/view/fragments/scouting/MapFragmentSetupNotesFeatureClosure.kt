/*
 * Relays NoteDrawerTool events to the scouting map. Drawing-state changes go to the host's
 * isDrawingNote, and a failed drawing resets that state to false. A note update syncs notes
 * through the view model before redrawing them for the field.
 */
package com.ralderio.fieldsense.view.fragments.scouting

import com.ralderio.fieldsense.logic.drawing.NoteDrawerTool

class MapFragmentSetupNotesFeatureClosure internal constructor(val fragment: MapFragment): NoteDrawerTool.NoteDrawerToolListener {

    /**
     * @param drawingState Drawing state
     */
    override fun onUpdateActionBar(drawingState: Boolean) {
        fragment.mapFragmentCallbacks?.isDrawingNote(drawingState)
    }

    override fun drawNoteFailed() {
        fragment.mapFragmentCallbacks?.isDrawingNote(false)
    }

    override fun updateNote(fieldId: Long?) {
        fragment.viewModel.syncNotes { success ->
            if (success && fieldId != null) {
                // The redraw happens only after a successful sync with a known fieldId.
                // getShowNotes() must hold a value, or the assertion throws.
                fragment.noteDrawerTool?.showNotes(fieldId,
                        fragment.viewModel.getShowNotes().value!!)
            }
        }
    }
}
