/*
 * Draws field notes on a Google map, either as point markers or as outlined polygons with a type
 * icon at their centre, and turns shapes drawn through a PolygonDrawerTool into new notes. Notes
 * are read from preferences storage. Bi-maps link each note ID to its marker or polygon, and each
 * polygon to its icon, so a map click can be traced back to a note and its details dialog opened.
 * Drawing runs as start(), then point adds, then confirm(), which attaches the note to the nearest
 * field and opens an editable dialog whose callbacks save or delete it. Changes to map objects are
 * posted to the UI thread through OnUI.
 */
package com.ralderio.fieldsense.logic.drawing

import android.graphics.Color
import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.builders.NoteBuilder
import com.ralderio.fieldsense.model.enums.NoteType
import com.ralderio.fieldsense.model.parsers.ArrayParser
import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.repository.persistence.preferences.ImagesPreferences
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.utils.PolygonUtils
import com.ralderio.fieldsense.view.dialogs.NoteDetails
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.common.collect.HashBiMap
import com.google.maps.android.SphericalUtil
import java.text.SimpleDateFormat
import org.joda.time.DateTime

class NoteDrawerTool(
        private val map: GoogleMap,
        private val activity: AppCompatActivity,
        private val floatingActionButton: FloatingActionButton,
        internal val mListener: NoteDrawerToolListener?)
{
    companion object {
        private val TAG = NoteDrawerTool::class.java.simpleName

        fun init(map: GoogleMap, activity: AppCompatActivity, floatingActionButton: FloatingActionButton, listener: NoteDrawerToolListener?): NoteDrawerTool {
            return NoteDrawerTool(map, activity, floatingActionButton, listener)
        }
    }

    /**
     * Set by the first start() call, which comes from init, so building the tool does not begin
     * drawing; only later calls start the drawer.
     */
    private var uiInitialized = false

    private val NOTE_FILL_COLOR = Color.argb(100, 255, 255, 255)
    private val NOTE_STROKE_COLOR = ContextCompat.getColor(activity, R.color.red)

    private val NOTE_STROKE_WIDTH = 5f
    private val NOTE_Z_INDEX = 1005f

    /**
     * Bi-maps let clicks be resolved backwards with inverse(); a bi-map rejects a put whose value
     * is already bound to a different key.
     */
    private val noteMarkers = HashBiMap.create<Long?, Marker?>()
    private val notePolygons = HashBiMap.create<Long?, Polygon?>()
    /**
     * Links each note polygon to the icon marker drawn at its centre, so clicking that icon
     * reaches the note through the polygon.
     */
    private val polygonMarkers = HashBiMap.create<Polygon?, Marker?>()
    /**
     * Drawer state changes are forwarded to the listener on the UI thread; plain map clicks during
     * drawing are ignored here.
     */
    private val pdt = PolygonDrawerTool(activity, map, object : PolygonDrawerTool.Callback {
        override fun onUpdateUi(hasPoints: Boolean, creating: Boolean) {
            OnUI(Runnable { updateUi() })
        }
        override fun onMapClick(latLng: LatLng) {}
    })

    init {
        updateUi()
        start()
    }

    /**
     * Reports whether drawing is in progress; returns null when no listener is set.
     */
    fun updateUi(): Unit? {
        return mListener?.onUpdateActionBar(pdt.isCreating)
    }

    fun onPolygonClicked(polygon: Polygon) {
        // Clicks are ignored while a shape is being drawn or when the overlay is hidden.
        if (pdt.isCreating || !polygon.isVisible) {
            return
        }

        val noteId = notePolygons.inverse()[polygon]

        if (noteId != null) {
            // The note is reloaded from storage by ID, so the dialog shows the stored copy.
            val note = Preferences.kanisa().getNotes().filter { it.id == noteId }.firstOrNull()
            if (note != null) {
                showDialogFragment(note, false, false)
            }
        }
    }

    fun onMarkerClicked(marker: Marker) {
        if (pdt.isCreating || !marker.isVisible) {
            return
        }

        var noteId = noteMarkers.inverse()[marker]

        // Not a point note's marker; it may be the centre icon of a polygon note, so the lookup
        // goes from marker to polygon to note ID.
        if (noteId == null) {
            val polygon = polygonMarkers.inverse()[marker]

            if (polygon != null) {
                noteId = notePolygons.inverse()[polygon]
            }
        }

        if (noteId != null) {
            val targetId = noteId
            val note = Preferences.kanisa().getNotes().filter { it.id == targetId }.firstOrNull()
            if (note != null) {
                showDialogFragment(note, false, false)
            }
        }
    }

    fun showNotes(fieldId: Long, visible: Boolean) {
        val datePrefs = Preferences.images()
        val allNotes = Preferences.kanisa().getNotes()
        // Keeps this field's notes that are undated, or dated on the day selected in the image
        // preferences.
        val fieldNotes = allNotes.filter {
            note ->
            val date = note.date

            note.fieldId == fieldId  &&
                    (date == null || date.isEmpty() || isSameDate(date, datePrefs)) }

        removeMarkers(fieldNotes)

        for (note in fieldNotes) {
            drawNote(note, visible)
        }
    }

    /**
     * Check if date string is the same, down to the day, as the current date preference
     *
     * @param dateString The date string to check
     * @param datePrefs The images preferences
     * @return True if dates match to the day
     */
    private fun isSameDate(dateString: String, datePrefs: ImagesPreferences): Boolean {
        /* First, format it back to same string */
        val format = SimpleDateFormat("yyyy-MM-dd")
        // Parsing reads only the leading yyyy-MM-dd part, so any trailing time is dropped before
        // the reformatted day is compared.
        val parse = format.parse(dateString)
        return format.format(parse) == datePrefs.getCurrentDate()
    }

    fun clear() {
        // Overlays are removed from the map before the maps are emptied, because clearing first
        // would lose the references.
        for (polygon in notePolygons.values) {
            polygon?.remove()
        }

        for (marker in noteMarkers.values) {
            marker?.remove()
        }

        for (marker in polygonMarkers.values) {
            marker?.remove()
        }

        noteMarkers.clear()
        notePolygons.clear()
        polygonMarkers.clear()
    }

    private fun removeMarkers(notes: List<Note>) {
        // Only looks each marker up in the notes; nothing is removed here
        for ((noteId, value) in noteMarkers) {
            notes.any { note -> note.id == noteId }
        }
    }

    fun start() {
        // The first call comes from init and only marks the tool ready.
        if (!uiInitialized) {
            uiInitialized = true
        } else {
            // Later calls begin drawing and hide the button until reset() shows it again.
            pdt.start()
            floatingActionButton.hide()
        }
    }

    fun confirm() {
        // Exactly two points are cut down to the first one, so the note becomes a single point;
        // one point, or three and more, are kept as drawn.
        val points = if (pdt.points.size != 2) pdt.points else listOf<LatLng>(pdt.points[0])

        if (points.isEmpty()) {
            if (mListener != null) {
                mListener.drawNoteFailed()
            }
        } else {
            // The note is tied to the field whose bounds centre lies nearest to the drawing's
            // centre of gravity.
            val centerOfGravity = PolygonUtils.computeCenterOfGravity(points)

            val fields = FieldStore.instance.fields
            val distancesToFields = fields.map {
                field ->
                Pair(SphericalUtil.computeDistanceBetween(
                        centerOfGravity,
                        field.bounds?.getLatLngBounds()?.center), field) }
            val distancesToFieldsSorted = distancesToFields.sortedBy { it.first }

            // With no fields there is nothing to attach the note to, so the listener is told that
            // drawing failed.
            if (distancesToFieldsSorted.isEmpty()) {
                mListener?.drawNoteFailed()
            } else {
                // A new note gets ID 0, type OTHER, empty text and link, and the current time as
                // its create date; the dialog then opens it as new and editable.
                val note = NoteBuilder().setPolygon(ArrayParser.latLngsToDoubleArrayList(points))
                        .setType(NoteType.TYPE.OTHER.name)
                        .setText("")
                        .setCreateDate(DateTime.now().toString())
                        .setFieldId((distancesToFieldsSorted)[0].second.fieldId)
                        .setHref("")
                        .setId(0)
                        .build()

                showDialogFragment(note, true, true)
            }
        }
    }

    fun undo() {
        pdt.undo()
    }

    fun reset(): Boolean {
        // Returns true only when drawing was in progress; the drawer reset and showing the button
        // run later on the UI thread, after this returns.
        if (pdt.isCreating) {
            OnUI(Runnable {
                pdt.reset()
                floatingActionButton.show()
            })
            return true
        }
        return false
    }

    private fun drawNote(note: Note, visible: Boolean) {
        if (isMarker(note)) {
            drawNoteMarker(note, visible)
        } else {
            drawNotePolygon(note, visible)
        }
    }

    private fun drawNoteMarker(note: Note?, visible: Boolean) {
        if (note == null) {
            return
        }
        // Takes an earlier marker for the same note off the map; the put below then replaces its
        // entry.
        removeNoteMarkerFromMap(note)

        val res = NoteType.getIconResourceForType(note.type!!)
        val icon = BitmapDescriptorFactory.fromResource(res)
        val mark = map.addMarker(MarkerOptions().position(note.getLatLngs()[0]).icon(icon))
        mark.isVisible = visible

        noteMarkers[note.id] = mark
    }

    private fun drawNotePolygon(note: Note?, visible: Boolean) {
        if (note == null) {
            return
        }
        // Takes an earlier polygon and its centre icon for this note off the map before redrawing.
        removeNotePolygonMarkerFromMap(note)

        val res = NoteType.getIconResourceForType(note.type!!)
        val icon = BitmapDescriptorFactory.fromResource(res)

        val polygonOptions = PolygonOptions()
        polygonOptions.addAll(note.getLatLngs())
        polygonOptions.strokeColor(NOTE_STROKE_COLOR)
        polygonOptions.strokeWidth(NOTE_STROKE_WIDTH)
        polygonOptions.fillColor(NOTE_FILL_COLOR)
        polygonOptions.zIndex(NOTE_Z_INDEX)

        val poly = map.addPolygon(polygonOptions)
        // Polygons are made clickable so that the map's polygon click listener fires for them.
        poly.isClickable = true
        poly.isVisible = visible

        // The type icon sits at the polygon's centre of gravity and is anchored at its middle.
        val mark = map.addMarker(MarkerOptions().position(PolygonUtils.computeCenterOfGravity(polygonOptions.points)!!).anchor(0.5f, 0.5f).icon(icon))
        mark.isVisible = visible

        notePolygons[note.id] = poly
        polygonMarkers[poly] = mark
    }

    private fun isMarker(note: Note): Boolean {
        // A stored shape of exactly one entry is a point note; a null shape, or any other size, is
        // drawn as a polygon.
        return (note.getPolygon() != null  && note.getPolygon()!!.size == 1)
    }

    private fun showDialogFragment(note: Note, isNew: Boolean, editable: Boolean) {
        val fm = activity.supportFragmentManager

        val dialog = NoteDetails()
        dialog.setActivity(activity)
        dialog.setNote(note)
        dialog.setEditable(editable)
        dialog.setIsNew(isNew)
        // The callback keeps this tool, the note and the new flag, so that save and delete can act
        // on them later.
        dialog.setCallbackListener(NoteDrawerToolShowDialogFragmentClosure(this,
                note,
                isNew))

        // Showing the dialog is posted to the UI thread.
        OnUI(NoteDrawerToolShowDialogFragmentClosure2(dialog, fm))
    }

    private fun removeNoteFromMap(note: Note) {
        if (isMarker(note)) {
            removeNoteMarkerFromMap(note)
        } else {
            removeNotePolygonMarkerFromMap(note)
        }
    }

    private fun removeNoteMarkerFromMap(note: Note) {
        // The overlay leaves the map, but its entry stays in noteMarkers until it is redrawn or
        // cleared.
        if (noteMarkers.containsKey(note.id)) {
            val marker = noteMarkers[note.id]
            marker?.remove()
        }
    }

    private fun removeNotePolygonMarkerFromMap(note: Note) {
        if (notePolygons.containsKey(note.id)) {
            val poly = notePolygons[note.id]
            val marker = poly?.let { polygonMarkers[it] }

            poly?.remove()
            marker?.remove()
        }
    }

    internal fun deleteNote(note: Note?) {
        if (note != null) {
            removeNoteFromMap(note)

            // Every stored note with this ID is dropped, and the whole list is written back.
            val notes = Preferences.kanisa().getNotes().toMutableList()
            notes.removeAll { it.id == note.id }
            Preferences.kanisa().saveNotes(notes)
        }
    }

    fun showAll(visible: Boolean) {
        // Toggles every note overlay: point markers, centre icons and polygons alike.
        OnUI(Runnable {
            noteMarkers.values.filterNotNull().forEach { marker: Marker ->
                marker.isVisible = visible
            }

            polygonMarkers.values.filterNotNull().forEach { marker: Marker ->
                marker.isVisible = visible
            }

            notePolygons.values.filterNotNull().forEach { poly: Polygon ->
                poly.isVisible = visible
            }
        })
    }

    fun addNoteHere(location: Location) {
        // Starts drawing, adds the given location as a point and confirms at once.
        start()
        pdt.addPoint(LatLng(location.latitude, location.longitude))
        confirm()
    }

    fun hasPoints(): Boolean {
        return pdt.hasPoints()
    }

    internal fun OnUI(runnable: Runnable) {
        activity.runOnUiThread(runnable)
    }

    /**
     * Callbacks to the host: the drawing state for the action bar, a field whose notes changed,
     * and a failed note creation.
     */
    interface NoteDrawerToolListener {
        fun onUpdateActionBar(drawingState: Boolean)
        fun updateNote(fieldId: Long?)
        fun drawNoteFailed()
    }

}
