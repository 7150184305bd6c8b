/*
 * Drives the weather-station flows under Robolectric against ReplacementServers: registering a
 * serial, replacing a station, and retiring one. Each test starts and resets the servers, signs in
 * and launches the app. It then walks the station's ⋮ menu into a wizard, or the add menu into
 * onboarding, and moves on with next and positive. It types serials into the focused box and sets
 * the unmount date and time through the picker dialogs. Asserts read device and field records back
 * from the servers' state.
 */
package com.ralderio.fieldsense

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherOnboardingActivity
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOOverviewFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOChoiceFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WODeviceResignFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOListFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOSummaryFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOUnmountFragment
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class StationDevicesTest {

    /**
     * A getter, so each read sees the servers' current state after reset.
     */
    private val state get() = ReplacementServers.state
    private val unmounted = LocalDate.now().minusDays(3) // within both pickers: before the replacement AA11AA13 was claimed

    @Before
    fun start() {
        ReplacementServers.start()
        ReplacementServers.reset()
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
        AndroidHost.launch()
    }

    /**
     * The item is matched through findItem by its menu item id, not by its position; the popup's
     * listener is called directly, then the app settles.
     */
    private fun menu(id: Int, item: Int) {
        shadowOf(AndroidHost.top).clickMenuItem(id)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        AndroidHost.settle()
    }

    // the page that the pager shows: its adapter shows the menu of that page only
    private inline fun <reified T> page(): View = (AndroidHost.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>()
        .map { it as androidx.fragment.app.Fragment }.last { it.isMenuVisible }.requireView()

    private fun next(id: Int = R.id.next_button) {
        // Checking isEnabled first makes a disabled button fail here instead of tapping nothing.
        AndroidHost.tap(AndroidHost.top.findViewById<View>(id).apply { assertTrue(isEnabled) })
    }

    private fun positive() {
        AndroidHost.tap((ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE))
    }

    private fun unmount() {
        // Tapping the date field opens the date picker; the time picker follows once a date is
        // set.
        AndroidHost.tap(page<WOUnmountFragment>().findViewById<View>(R.id.date_container_layout))
        val fragments = (AndroidHost.top as FragmentActivity).supportFragmentManager
        (fragments.findFragmentByTag("Datepickerdialog") as DatePickerDialog).apply {
            // Joda counts months from 1 and the picker from 0, hence the minus one.
            onDayOfMonthSelected(unmounted.year, unmounted.monthOfYear - 1, unmounted.dayOfMonth)
            // Selecting a day alone does not report it; notifyOnDateListener passes the date to
            // the app.
            notifyOnDateListener()
        }
        AndroidHost.settle()
        (fragments.findFragmentByTag("Timepickerdialog") as TimePickerDialog).notifyOnDateListener()
        AndroidHost.settle()
    }

    // From the station's detail ⋮ menu item into the wizard, past its first choice
    private fun wizard(id: String, item: Int, choice: Int) {
        // The station is opened through the weather activity's card callback; !! fails if no
        // WeatherActivity is running.
        AndroidHost.find(WeatherActivity::class.java)!!.onCardClicked(WeatherStationStore.instance.allStations.first { it.id == id })
        AndroidHost.settle()
        menu(R.id.right_button, item)
        AndroidHost.tap(page<WOChoiceFragment>().findViewById<View>(choice))
    }

    // the replacement AA11AA13 tapped in the list of stations, then on to the unmount page
    private fun chooseReplacement() {
        // The serial's text view is found anywhere in the list, then the loop walks up its parents
        // to the first view that takes clicks, which is the row.
        var row = page<WOListFragment>().findViewById<RecyclerView>(R.id.recycler_view).all().first { it is TextView && it.text == "AA11AA13" }
        while (!row.hasOnClickListeners()) row = row.parent as View
        AndroidHost.tap(row)
        next()
    }

    /**
     * retiredSince is parsed and reduced to a date, to compare with the chosen unmount day.
     */
    private fun retiredOn(id: String) = DateTime.parse(state.device(id).retiredSince).toLocalDate()

    private fun register(serial: String): WeatherOnboardingActivity {
        menu(R.id.menu, 0)
        // Add menu item 0 opens the choice page, whose top card starts onboarding.
        val onboarding = AndroidHost.tap(page<WOChoiceFragment>().findViewById<View>(R.id.top_card)) as WeatherOnboardingActivity
        AndroidHost.tap(page<WOOverviewFragment>().findViewById<View>(R.id.wo_overview_skip_button))
        val form = onboarding.findViewById<LinearLayout>(R.id.wizard_registration_form)
        // Tapping the first box of the registration form gives it focus for the typing below.
        AndroidHost.tap(form.getChildAt(0))
        // a keyboard's characters go to the box that has focus
        serial.forEach { (onboarding.window.decorView.findFocus() as EditText).append(it.toString()) }
        // The wizard's own action button submits, and the dialog that follows is accepted.
        next(R.id.weather_wizard_action)
        positive()
        return onboarding
    }

    @Test
    fun aKnownSerialIsClaimedOnTheServer() {
        register("FF11FF12")
        val device = state.device("d-new-2")
        // A claimed serial belongs to farm 10 and starts out INITIALIZING.
        assertEquals(10 to "INITIALIZING", device.farmId to device.status)
    }

    @Test
    fun anUnknownSerialGivesTheInvalidSerialMessage() {
        val onboarding = register("LL11LL11")
        assertTrue(AndroidHost.texts().contains(onboarding.getString(R.string.weather_add__registration_invalid_serial)))
        // Apart from d-aarhus-3, no device of farm 10 may be INITIALIZING, so the unknown serial
        // claimed nothing.
        assertTrue(state.devices.none { it.farmId == 10 && it.status == "INITIALIZING" && it.id != "d-aarhus-3" })
    }

    @Test
    fun replacingPostsTheChosenStationAndTheUnmountDate() {
        wizard("d-aarhus-1", 2, R.id.top_card)
        next()
        chooseReplacement()
        unmount()
        next()
        AndroidHost.tap(page<WOSummaryFragment>().findViewById<CheckBox>(R.id.checkBox))
        next()
        // After the summary is confirmed, the old station is retired and the replacement works.
        assertEquals("RETIRED" to "OPERATIONAL", state.device("d-aarhus-1").status to state.device("d-aarhus-3").status)
        assertEquals(unmounted, retiredOn("d-aarhus-1"))
        // Field 1001 now points at the replacement station.
        assertEquals("d-aarhus-3", state.fields.first { it.id == 1001L }.deviceId)
    }

    @Test
    fun theReplaceWizardGoesOnAfterTheScreenTurns() {
        wizard("d-aarhus-1", 2, R.id.top_card)
        next()
        // The wizard is rebuilt mid-way, and the list page must still lead on to the unmount page.
        AndroidHost.recreate()
        chooseReplacement()
        assertTrue(page<WOUnmountFragment>().isShown)
    }

    @Test
    fun retiringTakesTheTypedSerialThenPostsRetire() {
        wizard("d-aarhus-2", 3, R.id.bottom_card)
        val resign = page<WODeviceResignFragment>()
        // The serial is typed into separate EditText boxes, taken here in layout order.
        val serial = resign.findViewById<View>(R.id.serial_view).all().filterIsInstance<EditText>()
        AndroidHost.tap(serial[0])
        "AA11AA13".forEach { (resign.findFocus() as EditText).append(it.toString()) }
        // a wrong last character is tapped and typed again
        AndroidHost.tap(serial[7])
        assertTrue(serial[7].hasFocus())
        serial[7].append("2")
        AndroidHost.tap(resign.findViewById<CheckBox>(R.id.checkBox))
        next()
        unmount()
        next()
        assertEquals("RETIRED", state.device("d-aarhus-2").status)
        assertEquals(unmounted, retiredOn("d-aarhus-2"))
    }
}
