/*
 * Drives the scouting and variable-rate map screens under Robolectric against ReplacementServers.
 * Each test starts and resets the servers and signs in. openWithFields goes from the menu to a
 * card's activity and waits until six field polygons are on its map; scouting and
 * allocationOfNordmarken build on it. Tests then click the map, toolbar and right-hand menu, fill
 * in note dialogs and simulate GPS fixes, and check three things: the server's notes and fields,
 * the map's polygons and ground overlays, and the texts shown on screen. await polls between
 * settles wherever the app answers through the servers.
 */
package com.ralderio.fieldsense

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.model.enums.MapLayers
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.view.activities.AllocationActivity
import com.ralderio.fieldsense.view.activities.AllocationViewHolder
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.ralderio.fieldsense.view.activities.ScoutingActivity
import com.ralderio.fieldsense.view.dialogs.NoteDetails
import com.ralderio.fieldsense.view.fragments.ClusterMapFragment
import com.ralderio.fieldsense.view.fragments.scouting.MapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScoutingAndVariableRateMapsTest {

    @Before
    fun signIn() {
        // Each test starts from the servers' fixture, so the note counts of 3 and field counts of
        // 6 below hold in every test.
        ReplacementServers.start()
        ReplacementServers.reset()
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
        // Location permissions are granted ahead of time, so the location features get fixes
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Polls until value gives non-null. The return inside let leaves await at once. Each
     * settle(500) runs for about half a second of wall time, so 40 tries wait roughly 20 s before
     * the AssertionError.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(40) {
            value()?.let { return it }
            AndroidHost.settle(500)
        }
        throw AssertionError("the app did not get there")
    }

    private fun openWithFields(card: Int): Pair<Activity, GoogleMap> {
        // Going back from the launched screen leads to the menu activity, which the next line
        // casts to.
        AndroidHost.launch().onBackPressed()
        val menu = AndroidHost.settle() as MenuActivity
        // The card position picks the screen: 1 opens scouting and 2 the allocation map, as the
        // helpers below use them.
        val activity = AndroidHost.tap(menu.findViewById<ViewGroup>(R.id.menu_button_holder).getChildAt(card).findViewById<View>(R.id.card))
        // Each activity keeps its map in a different fragment; any other activity makes the cast
        // fail.
        val map = (activity as? ScoutingActivity)?.let { (it.supportFragmentManager.findFragmentByTag(MapFragment.TAG) as MapFragment).map }
            ?: ((activity as AllocationActivity).supportFragmentManager.findFragmentById(R.id.fragment_map) as ClusterMapFragment).map!!
        // Field outlines are the polygons at zIndex 1, and the fixture gives six of them.
        await { map.polygons.filter { it.zIndex == 1f }.takeIf { it.size == 6 } }
        // the add button grows in with the fields, drawn once the loader has shown for two seconds by the host's clock
        AndroidHost.settle()
        return activity to map
    }

    private fun scouting() = openWithFields(1).let { it.first as ScoutingActivity to it.second }

    private fun shownImages(map: GoogleMap): List<String?> {
        // The two image files the servers send are decoded under their names, so overlays can be
        // matched to them by pixels.
        val served = listOf("a-vitality", "b-vitality").associateWith { ReplacementServers.imageFile(it).readBytes().let { png -> BitmapFactory.decodeByteArray(png, 0, png.size) } }
        // The descriptor's pixels are only reachable through its private bitmap field.
        val bitmap = BitmapDescriptor::class.java.getDeclaredField("bitmap").apply { isAccessible = true }
        // Only visible overlays count. Each one becomes the name of the served image with the same
        // pixels, or null if it matches neither, so a hidden layer gives an empty list.
        return map.groundOverlays.filter { it.isVisible }.map { overlay -> served.entries.firstOrNull { it.value.sameAs(bitmap.get(overlay.image) as Bitmap) }?.key }
    }

    private fun noteDialog(scouting: ScoutingActivity): View {
        AndroidHost.settle()
        // requireView throws if the dialog has no view yet, hence the settle first; the cast fails
        // if no NoteDetails is shown.
        return (scouting.supportFragmentManager.findFragmentByTag(NoteDetails.TAG) as NoteDetails).requireView()
    }

    private fun editNoteOnNordmarken(): View {
        val (scouting, map) = scouting()
        // A tap on a note on the map opens that note's details dialog.
        map.performClick(LatLng(56.10087, 9.95207))
        // Edit mode is entered on the dialog, and the same dialog view is returned for filling in.
        return noteDialog(scouting).also { AndroidHost.tap(it.findViewById(R.id.note_dialog_edit_action)) }
    }

    private fun startDrawing(scouting: ScoutingActivity) {
        AndroidHost.tap(scouting.findViewById(R.id.scouting_add_fab))
        // The add button first offers drawing or GPS; the test checks both are offered, then picks
        // drawing.
        assertTrue(AndroidHost.texts().containsAll(listOf(R.string.scouting_note__draw, R.string.scouting_note__gps).map(scouting::getString)))
        AndroidHost.tap((ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView().findViewById(R.id.add_note_dialog_draw))
    }

    @Test
    fun scoutingLaysTheServersImagesOfTheDateAndLayerOverTheFields() {
        val (scouting, map) = scouting()
        // One overlay per field, all from the newest image.
        assertEquals(List(6) { "b-vitality" }, await { shownImages(map).takeIf { it.size == 6 } })
        val menu = scouting.findViewById<Toolbar>(R.id.main_toolbar).menu
        assertTrue(listOf(R.id.undo, R.id.confirm, R.id.image_layer_item, R.id.right_menu_action).all { menu.findItem(it).icon != null })
        AndroidHost.tap(scouting.findViewById(R.id.date_previous))
        // Overlays may be swapped one at a time, so the wait lasts until none of the old date's
        // images remain.
        assertEquals(List(6) { "a-vitality" }, await { shownImages(map).takeIf { it.size == 6 && "b-vitality" !in it } })
        AndroidHost.tap(scouting.findViewById(R.id.date_next))
        assertEquals(List(6) { "b-vitality" }, await { shownImages(map).takeIf { it.size == 6 && "a-vitality" !in it } })
        // The layer popup is a private field, reached by reflection; choosing the NONE layer
        // should clear every overlay.
        val layers = ScoutingActivity::class.java.getDeclaredField("popupMenu").apply { isAccessible = true }.get(scouting) as PopupMenu
        layers.menu.performIdentifierAction(MapLayers.TYPE.NONE.menuId, 0)
        AndroidHost.settle()
        assertEquals(emptyList<String>(), shownImages(map))
    }

    /**
     * Three vertices are clicked in this order, and the saved polygon is compared in this order.
     */
    private val points = listOf(LatLng(56.1045, 9.9505), LatLng(56.1045, 9.9535), LatLng(56.106, 9.952))

    // the points drawn on Majsmarken and confirmed: the new note's dialog
    private fun drawNote(): View {
        val (scouting, map) = scouting()
        startDrawing(scouting)
        points.forEach(map::performClick)
        // Confirm ends drawing and opens the new note's details dialog.
        shadowOf(scouting).clickMenuItem(R.id.confirm)
        return noteDialog(scouting)
    }

    @Test
    fun pointsDrawnOnAFieldAreSavedAsANewNote() {
        val dialog = drawNote()
        // Position 1 of the type spinner is saved as WEED, as asserted below.
        dialog.findViewById<Spinner>(R.id.note_dialog_type).setSelection(1)
        dialog.findViewById<EditText>(R.id.note_dialog_description).setText("Thistles")
        AndroidHost.tap(dialog.findViewById(R.id.note_dialog_save))
        // The fixture holds three notes, so index 3 exists only once the new note has reached the
        // servers.
        val note = await { ReplacementServers.state.notes.getOrNull(3) }
        assertEquals(listOf(1004L, "WEED", "Thistles"), listOf(note.fieldId, note.type, note.text))
        // Each vertex is stored as a [latitude, longitude] pair, with no closing point added.
        assertEquals(points.map { listOf(it.latitude, it.longitude) }, note.polygon)
    }

    @Test
    fun aNoteTheServerCannotTakeGivesAnError() {
        val dialog = drawNote()
        // The servers are stopped after the dialog opened, so only the save request fails.
        ReplacementServers.stop()
        val scouting = AndroidHost.tap(dialog.findViewById(R.id.note_dialog_save))
        assertTrue(AndroidHost.texts().contains(scouting.getString(R.string.error_network__unknown_error_message)))
    }

    @Test
    fun anEditedNoteIsSavedWithPut() {
        val dialog = editNoteOnNordmarken()
        assertTrue(AndroidHost.texts().contains("Fungus"))
        dialog.findViewById<EditText>(R.id.note_dialog_description).setText("Septoria spreading")
        AndroidHost.tap(dialog.findViewById(R.id.note_dialog_save))
        // single throws if note 301 is missing or duplicated.
        val note = ReplacementServers.state.notes.single { it.id == 301L }
        assertEquals(listOf("FUNGUS", "Septoria spreading"), listOf(note.type, note.text))
        // The count staying at three shows that the edit changed the existing note and added none.
        assertEquals(3, ReplacementServers.state.notes.size)
    }

    @Test
    fun aDeletedNoteLeavesTheServerAndTheCache() {
        val dialog = editNoteOnNordmarken()
        AndroidHost.tap(dialog.findViewById(R.id.note_dialog_delete_action))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The wait lasts until the server holds two notes, and then 301 must be the one gone.
        assertTrue(await { ReplacementServers.state.notes.takeIf { it.size == 2 } }.none { it.id == 301L })
        AndroidHost.settle()
        // The settle lets the app update its stored notes before the cache is read.
        assertTrue(Preferences.kanisa().getNotes().none { it.id == 301L })
    }

    @Test
    fun confirmingWithoutPointsLeavesDrawingWithoutANote() {
        val (scouting, _) = scouting()
        startDrawing(scouting)
        val menu = scouting.findViewById<Toolbar>(R.id.main_toolbar).menu
        // The right-hand menu is hidden while drawing and comes back once drawing ends.
        assertFalse(menu.findItem(R.id.right_menu_action).isVisible)
        shadowOf(scouting).clickMenuItem(R.id.confirm)
        AndroidHost.settle()
        assertTrue(menu.findItem(R.id.right_menu_action).isVisible)
        // With no points confirmed, no details dialog opens and the server keeps its three notes.
        assertNull(scouting.supportFragmentManager.findFragmentByTag(NoteDetails.TAG))
        assertEquals(3, ReplacementServers.state.notes.size)
    }

    @Test
    fun theRightMenuRowsRefreshTheFieldsHideTheNotesAndGoToMyLocation() {
        val (scouting, map) = scouting()
        shadowOf(scouting).clickMenuItem(R.id.right_menu_action)
        AndroidHost.settle()
        assertTrue(AndroidHost.texts().containsAll(listOf(R.string.scouting_menu__hide_notes, R.string.scouting_menu__go_to_my_location).map(scouting::getString)))
        // The field is removed on the server only, so the map shows five polygons only after the
        // refresh row reloads the fields.
        ReplacementServers.state.fields.removeIf { it.name == "Engen" }
        AndroidHost.tap(scouting.findViewById(R.id.right_menu_refresh_fields_wrapper))
        await { map.polygons.filter { it.zIndex == 1f }.takeIf { it.size == 5 } }
        // Notes are drawn at zIndex 1005; the list is taken before hiding, so the same polygons
        // are checked afterwards.
        val notes = map.polygons.filter { it.zIndex == 1005f }
        assertTrue(notes.isNotEmpty() && notes.all { it.isVisible })
        AndroidHost.tap(scouting.findViewById(R.id.right_menu_hide_notes_wrapper))
        assertTrue(notes.none { it.isVisible })
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.5; longitude = 9.5; time = System.currentTimeMillis() }
        // The fix goes through Robolectric's LocationManager shadow, which feeds the app's
        // location requests.
        shadowOf(scouting.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        AndroidHost.tap(scouting.findViewById(R.id.right_menu_go_to_my_location_wrapper))
        // The camera should centre exactly on the fix.
        assertEquals(LatLng(55.5, 9.5), map.cameraPosition.target)
    }

    private fun allocationOfNordmarken(): Triple<AllocationActivity, GoogleMap, GroundOverlay> {
        val (activity, map) = openWithFields(2)
        // A tap on a field opens a dialog of its allocation tables; its first row is chosen.
        map.performClick(LatLng(56.101, 9.952))
        AndroidHost.settle()
        val tables = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        AndroidHost.tap((tables.findViewHolderForAdapterPosition(0) as AllocationViewHolder).main)
        // singleOrNull stays null while zero or several overlays are shown, so the wait ends only
        // when the table is the one overlay.
        return Triple(activity as AllocationActivity, map, await { map.groundOverlays.singleOrNull() })
    }

    @Test
    fun aFieldsAllocationTableIsLaidOverItAndAGpsFixShowsTheAmountOfItsNdviInterval() {
        val (activity, _, overlay) = allocationOfNordmarken()
        // The overlay must span the table's bounds exactly.
        assertEquals(listOf(LatLng(56.1, 9.95), LatLng(56.1025, 9.954)), listOf(overlay.bounds.southwest, overlay.bounds.northeast))
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 56.102375; longitude = 9.953125; time = System.currentTimeMillis() }
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        AndroidHost.settle()
        // The amount is for the interval under the fix, shown with two decimals and its unit.
        assertTrue(AndroidHost.texts().containsAll(listOf("160.00", "Unit: kilogram")))
        shadowOf(activity).clickMenuItem(R.id.right_menu_action)
        AndroidHost.settle()
        AndroidHost.tap(activity.findViewById(R.id.allocation_close))
        // Closing the map asks for confirmation; the positive button accepts.
        AndroidHost.tap((ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE))
        // Once closed, the select-field prompt is back and the amount is gone.
        assertTrue(AndroidHost.texts().let { it.contains(activity.getString(R.string.variable_rate_maps__select_field)) && "160.00" !in it })
    }

    @Test
    fun theZoomButtonsAndTheMenuRowsOfAnAllocationMapAct() {
        val (activity, map, _) = allocationOfNordmarken()
        val zoom = map.cameraPosition.zoom
        AndroidHost.tap(activity.findViewById(R.id.allocation_zoom_in))
        // Each zoom button moves the zoom by 0.2, so in and then out comes back to the start,
        // within 0.001 for float rounding.
        assertEquals(zoom + 0.2f, map.cameraPosition.zoom, 0.001f)
        AndroidHost.tap(activity.findViewById(R.id.allocation_zoom_out))
        assertEquals(zoom, map.cameraPosition.zoom, 0.001f)
        shadowOf(activity).clickMenuItem(R.id.right_menu_action)
        AndroidHost.settle()
        assertTrue(AndroidHost.texts().containsAll(listOf(R.string.variable_rate_maps_menu__enable_compass, R.string.general__close).map(activity::getString)))
        AndroidHost.tap(activity.findViewById(R.id.allocation_enable_compass))
        // Enabling the compass switches off the map's rotate gestures.
        assertFalse(map.uiSettings.isRotateGesturesEnabled)
    }

    @Test
    fun aFieldWithoutAllocationTablesSaysSo() {
        val (activity, map) = openWithFields(2)
        // This tap is on a field that has no allocation tables.
        map.performClick(LatLng(56.101, 9.964))
        AndroidHost.settle()
        assertTrue(AndroidHost.texts().contains(activity.getString(R.string.variable_rate_maps__error_no_allocations_found_message)))
    }
}
