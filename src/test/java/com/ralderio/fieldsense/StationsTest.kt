/*
 * Exercises the weather station list, map, reorder, history, rename, position and field-linking
 * screens end to end, with the app talking to the replacement server. Setup freezes the server
 * clock at the current time, so readings that a test computes from Weather match what the app
 * fetched, and a test that moves fixedNow forward gets different readings. Tests reach the screens
 * by launching the list, tapping a station card, or choosing popup menu items through menu, and
 * answer MaterialDialogs through dialog and press. Results are checked either in
 * AndroidHost.texts() or in the server state, mostly farm 10's global settings map.
 */
package com.ralderio.fieldsense

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.checkItems
import com.afollestad.materialdialogs.list.uncheckAllItems
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.model.weather.SensorDataType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.server.Device
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.server.Weather
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.activities.weather.ConnectFieldsActivity
import com.ralderio.fieldsense.view.activities.weather.GPSActivity
import com.ralderio.fieldsense.view.activities.weather.ReorderActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherStationTabbedActivity
import com.ralderio.fieldsense.view.fragments.weather.core.StationSummaryRecyclerViewAdapter
import com.ralderio.fieldsense.weather.WeatherChartCellViewModel
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class StationsTest {

    @Before
    fun signIn() {
        ReplacementServers.start()
        ReplacementServers.reset()
        // Freezing now means Weather.reading and Weather.buckets give the same values whenever a
        // test or the app asks for them.
        ReplacementServers.fixedNow = ReplacementServers.now()
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
    }

    /**
     * Reads farm 10's global settings on each access, and !! fails if that map is missing.
     */
    private val global get() = ReplacementServers.state.farm(10).settings["global"]!!

    /**
     * The adapter's list is what the screen shows, in display order, so it can be checked for
     * order without reading text views.
     */
    private fun listed(weather: Activity) =
        (weather.findViewById<RecyclerView>(R.id.station_summary_recycler_view).adapter as StationSummaryRecyclerViewAdapter).weatherStations

    // the air and soil temperatures as a card shows them, from the floats the app holds
    private fun cardTemperatures(reading: Map<String, Any?>) = listOf("airTemp", "soilTemp").map { roundTo((reading[it] as Double).toFloat(), 1) }

    private fun openStation(name: String): WeatherStationTabbedActivity {
        AndroidHost.launch()
        // The station's name is a TextView inside the card. The loop climbs to the first ancestor
        // with a click listener, and tap returns the activity that the click opens.
        var card = AndroidHost.top.findViewById<View>(R.id.station_summary_recycler_view).all().first { it is TextView && it.text.toString() == name }
        while (!card.hasOnClickListeners()) card = card.parent as View
        return AndroidHost.tap(card) as WeatherStationTabbedActivity
    }

    private fun menu(activity: Activity, menuId: Int, itemId: Int): Activity {
        shadowOf(activity).clickMenuItem(menuId)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        // Returns whichever activity is on top after the click settles, so callers cast it to the
        // screen they expect.
        return AndroidHost.settle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun press(button: WhichButton) {
        AndroidHost.tap(dialog().getActionButton(button))
    }

    @Test
    fun theListShowsTheLatestReadingsUnderTheAliasFromTheFarmSettings() {
        val weather = AndroidHost.launch() as WeatherActivity
        val texts = AndroidHost.texts()
        assertTrue(texts.containsAll(listOf(R.string.general__weather_stations, R.string.general__fields, R.string.weather__tabbar_network).map(weather::getString)))
        val reading = Weather.reading(ReplacementServers.state.device("d-aarhus-1"), null)!!
        val card = texts.indexOf("Nordmarken station")
        // The two texts right after the station name are the air and soil temperatures.
        assertEquals(cardTemperatures(reading), texts.subList(card + 1, card + 3))
        // The humidity, the pressure rounded to whole units and their unit labels must appear
        // within the card's next dozen texts.
        assertTrue(texts.subList(card, card + 13).containsAll(listOf("${reading["humidity"]}", "%", roundTo((reading["pressure"] as Double).toFloat(), 0), "hPa")))
        // AA11AA11 is listed under its alias from the farm settings, while the other two devices
        // are listed by serial.
        assertEquals(listOf("AA11AA12", "AA11AA13", "Nordmarken station"), listed(weather).map { it.getDeviceName() }.sorted())
    }

    @Test
    fun aPullOnTheListFetchesTheStationsAgain() {
        val weather = AndroidHost.launch() as WeatherActivity
        fun temperatures() = AndroidHost.texts().let { texts -> texts.indexOf("Nordmarken station").let { texts.subList(it + 1, it + 3) } }
        val before = temperatures()
        // Moving the frozen clock three hours on changes the server's readings, so a fresh fetch
        // must show different numbers.
        ReplacementServers.fixedNow = ReplacementServers.now().plusHours(3)
        val reading = Weather.reading(ReplacementServers.state.device("d-aarhus-1"), null)!!
        val list = weather.findViewById<RecyclerView>(R.id.station_summary_recycler_view)
        // Dragging down by half the list's height is the pull that triggers the refresh.
        AndroidHost.drag(list, 0f, list.height / 2f)
        val after = temperatures()
        assertEquals(cardTemperatures(reading), after)
        assertNotEquals(before, after)
    }

    @Test
    fun anEmptyFarmShowsTheEmptyViewAndReloadBringsTheStationsBack() {
        // onEach returns the same devices, which are kept so that the farm can be restored before
        // the reload.
        val devices = ReplacementServers.state.devices.filter { it.farmId == 10 }.onEach { it.farmId = null }
        val weather = AndroidHost.launch() as WeatherActivity
        val empty = weather.getString(R.string.weather__list_no_weather_stations_title)
        assertTrue(AndroidHost.texts().containsAll(listOf(empty, weather.getString(R.string.general__reload))))
        devices.forEach { it.farmId = 10 }
        AndroidHost.tap(weather.findViewById<View>(R.id.switcher).findViewById<Button>(R.id.weather_empty_reload_button))
        val texts = AndroidHost.texts()
        assertFalse(texts.contains(empty))
        assertTrue(texts.contains("Nordmarken station"))
    }

    @Test
    fun theMapMarksTheStationsWithAPositionAndDrawsTheChosenSensors() {
        val weather = AndroidHost.launch() as WeatherActivity
        // The map is the first tab of the last TabLayout in the bottom bar.
        AndroidHost.tap(weather.findViewById<View>(R.id.bottomBar).all().filterIsInstance<TabLayout>().last().getTabAt(0)!!.view)
        var map: GoogleMap? = null
        weather.findViewById<MapView>(R.id.stations_map_view).getMapAsync { map = it }
        AndroidHost.settle()
        // Only operational farm-10 devices are expected as markers, and !! requires each of them
        // to have coordinates.
        val positions = ReplacementServers.state.devices.filter { it.farmId == 10 && it.status == "OPERATIONAL" }.map { LatLng(it.lat!!, it.lng!!) }
        assertEquals(positions.toSet(), map!!.markers.map { it.position }.toSet())
        // The icons' string forms are recorded so that a sensor change can be shown to replace
        // every one of them.
        val shown = map!!.markers.map { it.icon.toString() }
        AndroidHost.tap(weather.findViewById<View>(R.id.center_card_view))
        dialog().uncheckAllItems()
        // Index 0 of the sensor choices is air temperature, as the preference check below
        // confirms.
        dialog().checkItems(intArrayOf(0))
        press(WhichButton.POSITIVE)
        assertEquals(listOf(SensorDataType.AIR_TEMPERATURE), Preferences.weather().getSelectedSensors())
        assertEquals(positions.toSet(), map!!.markers.map { it.position }.toSet())
        assertTrue(map!!.markers.map { it.icon.toString() }.none { it in shown })
    }

    @Test
    fun aReorderedListIsSavedAndKept() {
        val weather = AndroidHost.launch() as WeatherActivity
        val order = listed(weather).map { it.id }
        // Menu item 2 opens the reorder screen.
        val reorder = menu(weather, R.id.menu, 2) as ReorderActivity
        val rows = reorder.findViewById<RecyclerView>(R.id.recycler_view)
        fun drag(position: Int, by: Float) {
            val row = rows.findViewHolderForAdapterPosition(position)!!.itemView
            // Drags the row's handle by a multiple of the row's height, upwards when negative.
            AndroidHost.drag(row.findViewById(R.id.reorder_imageview), 0f, row.height * by)
        }
        // the last row held at the list's top, then another row one place down
        drag(2, -3f)
        // Starting from order [0, 1, 2], the first drag gives [2, 0, 1]; moving position 1
        // (order[0]) down 1.5 rows gives [2, 1, 0].
        drag(1, 1.5f)
        // Saving must return to the same list activity instance, not a new one.
        assertTrue(AndroidHost.tap(reorder.findViewById<Button>(R.id.save_button)) === weather)
        assertEquals(listOf(order[2], order[1], order[0]), listed(weather).map { it.id })
    }

    @Test
    fun historySendsEachPresetsRangeAndResolutionAndComparisonThe360DaysBefore() {
        val detail = openStation("Nordmarken station")
        val device = ReplacementServers.state.device("d-aarhus-1")
        // The chart view model is shared with the detail screen under the AIR_SOIL_TEMP key, so
        // its LiveData shows exactly what the screen requested.
        val chart = ViewModelProvider(detail).get(HistorySensorDataType.AIR_SOIL_TEMP.name, WeatherChartCellViewModel::class.java).weatherChart
        val tabs = detail.findViewById<TabLayout>(R.id.sensorTabs)
        // Tab index i is preset i, and each preset expects its own resolution; null means the
        // first preset sends no resolution.
        listOf(null, "30m", "4h", "6h").forEachIndexed { preset, resolution ->
            AndroidHost.tap(tabs.getTabAt(preset)!!.view)
            chart.value!!.data.forEach { sent ->
                assertEquals(resolution, sent.resolution)
                // Expected values come from the server's own bucketing over the same range and
                // resolution in the device's default time zone, compared as millisecond and float
                // pairs.
                val buckets = Weather.buckets(device, sent.sensor.name, sent.since!!, sent.until!!, resolution, DateTime.now().zone)
                assertEquals(buckets.map { it.start.millis to (it.value as Double?)?.toFloat() }, sent.values.map { it.timestamp.millis to it.floatValue })
            }
        }
        assertEquals(listOf(HistorySensorDataType.AIR_TEMP, HistorySensorDataType.SOIL_TEMP), chart.value!!.data.map { it.sensor })
        AndroidHost.tap(detail.findViewById(R.id.history_from_textview))
        (detail.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog).dismiss()
        // Menu item 5 opens the comparison dialog.
        menu(detail, R.id.right_button, 5)
        dialog().getCustomView().findViewById<SwitchMaterial>(R.id.switch_comparison).isChecked = true
        press(WhichButton.POSITIVE)
        assertFalse(dialog().isShowing)
        val (now, before) = chart.value!!.data.partition { !it.comparison }
        // Each comparison series must cover its primary series' range moved back 360 days.
        assertEquals(now.map { it.since!!.minusDays(360) to it.until!!.minusDays(360) }, before.map { it.since to it.until })
        menu(detail, R.id.right_button, 5)
        dialog().getCustomView().findViewById<SwitchMaterial>(R.id.switch_comparison).isChecked = false
        // The switch is turned off but the dialog is dismissed with the negative button, so the
        // stored setting must stay enabled.
        press(WhichButton.NEGATIVE)
        assertFalse(dialog().isShowing)
        assertTrue(Preferences.weather().isComparisonEnabled())
    }

    @Test
    fun renameSavesTheAliasInTheFarmSettingsAndAnEmptyNameKeepsTheDialog() {
        val detail = openStation("Nordmarken station")
        menu(detail, R.id.right_button, 0)
        val name = dialog().getCustomView().findViewById<EditText>(R.id.custom_dialog_edittext)
        assertEquals("Nordmarken station", name.text.toString())
        name.setText("")
        press(WhichButton.POSITIVE)
        // An empty name keeps the dialog open and leaves the stored alias unchanged.
        assertTrue(dialog().isShowing)
        assertEquals("Nordmarken station", global["weather.device.AA11AA11.alias"])
        name.setText("Hill station")
        press(WhichButton.POSITIVE)
        assertFalse(dialog().isShowing)
        // The alias is stored in the farm's global settings under a key built from the device's
        // serial.
        assertEquals("Hill station", global["weather.device.AA11AA11.alias"])
        assertTrue(AndroidHost.texts(detail).contains("Hill station"))
        menu(detail, R.id.right_button, 0)
        press(WhichButton.NEGATIVE)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun setPositionSavesTheGpsLocationInTheFarmSettings() {
        val devices = ReplacementServers.state.devices
        val old = devices.first { it.id == "d-aarhus-1" }
        // The device is rebuilt from only its first six fields, so every other field takes the
        // constructor's default.
        devices[devices.indexOf(old)] = Device(old.id, old.label, old.farmId, old.status, old.claimedSince, old.dataStart)
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = menu(openStation("Nordmarken station"), R.id.right_button, 1) as GPSActivity
        // Permissions are granted first so that the GPS screen can receive this simulated fix.
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 56.1101
            longitude = 9.9602
            accuracy = 4f
            time = System.currentTimeMillis()
        })
        AndroidHost.settle()
        assertTrue(AndroidHost.tap(gps.findViewById<Button>(R.id.save_button)) is WeatherStationTabbedActivity)
        // The saved location is the latitude and longitude joined by a comma, exactly as
        // simulated.
        assertEquals("56.1101,9.9602", global["weather.device.AA11AA11.location"])
    }

    @Test
    fun connectFieldsPostsTheChosenFields() {
        // Locally saved fields are cleared, yet the no-fields message must not appear, so the
        // fields shown on the map are not taken from that empty list.
        Preferences.kanisa().saveFields(emptyList())
        val connect = menu(openStation("Nordmarken station"), R.id.right_button, 4) as ConnectFieldsActivity
        assertFalse(AndroidHost.texts().contains(connect.getString(R.string.map__no_fields_found_title)))
        var map: GoogleMap? = null
        connect.findViewById<MapView>(R.id.fields_map_view).getMapAsync { map = it }
        AndroidHost.settle()
        // A click at this point on the fields map is expected to bring up the button tapped next.
        map!!.performClick(LatLng(56.105, 9.964))
        AndroidHost.settle()
        // The button is found in the last window added to the window manager rather than in the
        // activity's own view tree.
        AndroidHost.tap(WindowManagerGlobal.getInstance().windowViews.last().findViewById(R.id.message_button))
        AndroidHost.settle()
        assertEquals(listOf(1001L, 1002L, 1006L), ReplacementServers.state.fields.filter { it.deviceId == "d-aarhus-1" }.map { it.id }.sorted())
    }
}
