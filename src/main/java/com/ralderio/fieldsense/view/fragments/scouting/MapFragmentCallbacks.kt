/*
 * Events the scouting map reports to its host: load outcomes, field and note-drawing state, and
 * menu toggling.
 */
package com.ralderio.fieldsense.view.fragments.scouting

interface MapFragmentCallbacks {
    fun onMapLoaded()
    fun onMapFailedToReload()
    fun onMapFailedToDraw()
    fun isShowingFields(showing: Boolean)
    fun isDrawingNote(drawing: Boolean)
    fun toggleMenu()
}
