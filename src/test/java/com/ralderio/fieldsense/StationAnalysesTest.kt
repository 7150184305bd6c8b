/*
 * Robolectric tests of the analyses of weather station d-aarhus-1. The Joda clock and the server's
 * fixedNow are pinned to one UTC instant, so the app and the server agree on now. Expected values
 * are recomputed from the server's own Weather data (sums, daily or hourly buckets and single
 * samples) and looked for among the texts a screen shows. screen tracks the activity on top:
 * settle and open replace it, laidOut lays every list out tall enough to read all rows, and find
 * and scrollTo walk lists and the lists inside their rows. The treatments test starts
 * FungusAnalysisActivity directly and checks the server's treatments after create, edit and
 * delete.
 */
package com.ralderio.fieldsense

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.model.analysis.FungusRisk
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.server.Weather
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.activities.weather.EditTreatmentActivity
import com.ralderio.fieldsense.view.activities.weather.FungusActivateActivity
import com.ralderio.fieldsense.view.activities.weather.FungusAnalysisActivity
import com.ralderio.fieldsense.view.activities.weather.SprayingAnalysisActivity
import com.ralderio.fieldsense.view.activities.weather.TreatmentsActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherStationTabbedActivity
import com.google.android.material.tabs.TabLayout
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import kotlinx.android.synthetic.main.activity_weather_station_tabbed.*
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import kotlin.math.max
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class StationAnalysesTest {

    /**
     * Both clocks use this instant: start sets the Joda offset before the servers start, and sets
     * fixedNow after the reset.
     */
    private val now = DateTime(2026, 6, 15, 10, 0, DateTimeZone.UTC)
    /**
     * Looked up on every use, since reset replaces the server state the device comes from.
     */
    private val device get() = ReplacementServers.state.device("d-aarhus-1")

    @Before
    fun start() {
        DateTimeUtils.setCurrentMillisOffset(now.millis - System.currentTimeMillis())
        ReplacementServers.start()
        ReplacementServers.reset()
        ReplacementServers.fixedNow = now
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
        AndroidHost.launch()
    }

    /**
     * Returns Joda to the system clock so the offset does not reach other tests.
     */
    @After
    fun clock() = DateTimeUtils.setCurrentMillisSystem()

    private fun analyses() {
        // Opens the station card whose id matches the device, then taps tab 1 of the tabbed
        // station screen; first throws if the store lacks the station.
        AndroidHost.find(WeatherActivity::class.java)!!.onCardClicked(WeatherStationStore.instance.allStations.first { it.id == device.id })
        screen = AndroidHost.tap((settle() as WeatherStationTabbedActivity).tabs.getTabAt(1)!!.view)
    }

    /**
     * The activity on top, replaced by settle, analyses and open.
     */
    private lateinit var screen: Activity

    private fun settle() = AndroidHost.settle().also { screen = it }

    private fun lay(view: View) {
        // Lays the view out at exactly 1080 by 20000, so a list binds rows far below the real
        // screen and their texts can be read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 20000)
    }

    // the texts of all the lists' rows, then the lists back at the screen's size
    private fun laidOut(): List<String> {
        // After the texts are read, every list asks for layout again and the host settles, so the
        // lists return to the screen's size.
        val lists = screen.window.decorView.all().filterIsInstance<RecyclerView>().onEach(::lay)
        return AndroidHost.texts(screen).also { lists.forEach(View::requestLayout); settle() }
    }

    // Scrolls the list, and the lists in its rows, to the first view that matches
    private fun find(list: RecyclerView, match: (View) -> Boolean): View? = (0 until list.adapter!!.itemCount).firstNotNullOfOrNull { i ->
        list.scrollToPosition(i)
        // Scrolls to each position in turn and lets 100 ms pass so the row binds. It then looks
        // for a match in that row or, depth first, in the lists inside it, and returns null when
        // nothing matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(i)?.itemView?.all()?.let { row -> row.firstOrNull(match) ?: row.filterIsInstance<RecyclerView>().firstNotNullOfOrNull { find(it, match) } }
    }

    // ...and brings it onto the screen
    private fun scrollTo(list: RecyclerView, match: (View) -> Boolean): View =
        find(list, match)!!.also { it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true) }

    // Growing degree days over the server's complete daily air temperatures, as the analyses sum them
    private fun gdd(since: DateTime, base: Float) = Weather.buckets(device, "AIR_TEMP", since, now, "1d", DateTimeZone.getDefault())
        .filter { it.complete && it.value != null }.fold(0f) { sum, b -> sum + max(0f, min((b.value as Double).toFloat(), 30f) - base) }

    // Scrolls the analysis sections to the card with this title and taps it
    private fun open(title: String): List<String> {
        // The card is brought into view with requestRectangleOnScreen before the tap. The texts
        // returned are those of the screen the tap opened.
        screen = AndroidHost.tap(scrollTo(screen.findViewById(R.id.analysis_recycler_view)) {
            it.id == R.id.content_cardview && it.findViewById<TextView>(R.id.analyse_list_item_title)?.text == title
        })
        return laidOut()
    }

    @Test
    fun sowingPestAndHeatAreComputedFromTheStationsMeasurements() {
        analyses()
        val year = DateTime(now.year, 1, 1, 0, 0)
        // Rain since the start of the year, rounded to two decimals, and growing degree days over
        // base 5, truncated to an integer, must both show. gdd caps each complete day's value at
        // 30 and floors the excess at 0. With base 5, days of 12, 33 and 3 give 7 + 25 + 0 = 32.
        assertTrue(laidOut().containsAll(listOf(roundTo(Weather.sum(device, "RAIN", year, now).toFloat(), 2), gdd(year, 5f).toInt().toString())))
        val soil = (Weather.reading(device, null)!!["soilTemp"] as Double).toFloat()
        // Corn must show the latest soil temperature to one decimal with the Celsius unit.
        assertTrue(open("Corn").contains(String.format("%.1f %s", soil, screen.getString(R.string.general__celcius_unit))))
        screen.onBackPressed()
        settle()
        // Frit fly sums degree days over base 8, counted from the first of April.
        assertTrue(open("Frit fly").contains(gdd(DateTime(now.year, 4, 1, 0, 0), 8f).toInt().toString()))
    }

    @Test
    fun sprayingShowsTheWindOfTheLastCompleteTenMinutesAndTheMinutesSinceRain() {
        // ten minutes after the last rain before now: the last reading, rain-free, follows a slot with rain
        val slot = (now.millis / Weather.SLOT - 2 downTo 0).first { (Weather.sample(device, "RAIN", it) ?: 0.0) > 0 && Weather.sample(device, "RAIN", it + 1) == 0.0 } + 2
        // The server and Joda clocks move together, and the app is launched again so it reads at
        // that moment.
        ReplacementServers.fixedNow = DateTime(slot * Weather.SLOT, DateTimeZone.UTC)
        DateTimeUtils.setCurrentMillisOffset(slot * Weather.SLOT - System.currentTimeMillis())
        AndroidHost.launch()
        analyses()
        val texts = open(screen.getString(R.string.weather_data_analysis__spraying_title))
        assertTrue(screen is SprayingAnalysisActivity)
        assertTrue(texts.contains(screen.getString(R.string.spraying_condition__precipitation_content_bad_plural).format(10)))
        // Slot − 1 is the dry slot just completed, and its wind picks the expected text. Above 5
        // gives bad, above 3 poor, above 1 good, and 1 or less gives the poor text without a
        // number.
        val wind = Weather.sample(device, "WIND", slot - 1)!!
        val state = when {
            wind > 5 -> R.string.spraying_condition__wind_content_bad_formatted
            wind > 3 -> R.string.spraying_condition__wind_content_poor_formatted
            wind > 1 -> R.string.spraying_condition__wind_content_good_formatted
            else -> R.string.spraying_condition__wind_content_poor
        }
        // Only the part before the first line break and before the first placeholder is compared,
        // since the formatted wind figure is not computed here.
        assertTrue(texts.any { it.startsWith(screen.getString(state).substringBefore("\n").substringBefore("%")) })
    }

    // Hours in a row of rain over 0.2 mm or humidity over 85 %, up to the last complete hour
    private fun septoriaRisk(since: DateTime): Int {
        // Counts from the later of since and seven days ago, at the start of that hour. The window
        // runs through the hour after now so the current hour is included if it is complete.
        val start = max(since.millis, now.minusDays(7).millis).let { DateTime(it, DateTimeZone.UTC).withMinuteOfHour(0) }
        val rain = Weather.buckets(device, "RAIN", start, now.plusHours(1), "1h", DateTimeZone.UTC).filter { it.complete && it.value != null }
        val humidity = Weather.buckets(device, "HUMIDITY", start, now.plusHours(1), "1h", DateTimeZone.UTC).filter { it.complete && it.value != null }
        // The fold resets to 0 on any dry hour, so it counts the run of wet hours ending at the
        // last complete hour. Humidity is indexed by the rain list's positions.
        val hours = rain.indices.fold(0) { n, i -> if ((rain[i].value as Double) > 0.2 || (humidity[i].value as Double) > 85) n + 1 else 0 }
        // The first threshold above the run gives the risk: 0 hours NONE, 1–4 LOW, 5–9 MEDIUM,
        // 10–15 INCREASED, 16–19 HIGH, and 20 or more CRITICAL. For example, 12 hours is
        // INCREASED.
        return (listOf(1 to FungusRisk.NONE, 5 to FungusRisk.LOW, 10 to FungusRisk.MEDIUM, 16 to FungusRisk.INCREASED, 20 to FungusRisk.HIGH)
            .firstOrNull { hours < it.first }?.second ?: FungusRisk.CRITICAL).labelRes
    }

    @Test
    fun septoriaShowsTheRiskAndItsStartDateIsSavedInTheFarmSettings() {
        analyses()
        val texts = open("Septoria")
        val fungus = screen as FungusAnalysisActivity
        // The risk shown must match a run counted from thirty days back at the start of the day,
        // which septoriaRisk limits to seven days.
        assertTrue(texts.contains(fungus.getString(septoriaRisk(now.minusDays(30).withTimeAtStartOfDay()))))
        shadowOf(fungus).clickMenuItem(R.id.settings_button)
        val activate = AndroidHost.settle() as FungusActivateActivity
        AndroidHost.tap(activate.findViewById<View>(R.id.date_container_layout))
        (activate.supportFragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog).apply {
            // The picker's month is zero-based, so month 4 is saved as month 05.
            // notifyOnDateListener passes the choice on to the screen.
            onDayOfMonthSelected(2026, 4, 20)
            notifyOnDateListener()
        }
        AndroidHost.tap(activate.findViewById<View>(R.id.bottom_button))
        // The start is saved in farm 10's global settings under a key built from the device id and
        // the pest. It is compared as a local date because the saved instant carries a zone.
        val saved = ReplacementServers.state.farm(10).settings["global"]!!["weather.device.d-aarhus-1.analysis.SEPTORIA.start"]!!
        assertEquals("2026-05-20", DateTime.parse(saved).withZone(DateTimeZone.getDefault()).toString("yyyy-MM-dd"))
    }

    /**
     * Taps the positive button only when the latest dialog is a MaterialDialog that is showing;
     * otherwise it does nothing, so it can follow saves that ask for no confirmation.
     */
    private fun confirm() {
        AndroidHost.settle()
        (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }?.getActionButton(WhichButton.POSITIVE)?.let(AndroidHost::tap)
    }

    @Test
    fun treatmentsCreatedEditedAndDeletedReachTheServer() {
        // Fields are fetched and awaited so field 1001 is in the store before the screen that
        // needs it starts.
        FieldStore.instance.fetchFields(true).blockingAwait()
        val field = FieldStore.instance.getFieldById(1001)!!
        val start = Intent(AndroidHost.top, FungusAnalysisActivity::class.java).putExtra("FIELD_ID_INTENT_KEY", 1001L).putExtra("PEST_TYPE_INTENT_KEY", "SEPTORIA")
        val fungus = AndroidHost.start(start) as FungusAnalysisActivity
        AndroidHost.settle()
        val before = ReplacementServers.state.treatments.map { it.id }
        fungus.onTreatButtonPressed() // the field is protected by a treatment of 3 days ago: no treat button
        // The edit screen opened by the treat action saves a new treatment with its bottom button.
        AndroidHost.tap((AndroidHost.settle() as EditTreatmentActivity).findViewById(R.id.bottom_button))
        confirm()
        // single fails unless the save added exactly one treatment, which must belong to the field
        // and to its season.
        val created = ReplacementServers.state.treatments.single { it.id !in before }
        assertEquals(field.fieldId to field.seasonId, created.fieldId to created.seasonId)

        shadowOf(fungus).clickMenuItem(R.id.settings_button)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Popup item 0 opens the treatments list, and the tab of the field's season is then
        // selected.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(0))
        val treatments = AndroidHost.settle() as TreatmentsActivity
        AndroidHost.tap(treatments.findViewById<TabLayout>(R.id.tabs).getTabAt(treatments.viewModel.seasons.indexOfFirst { it.id == field.seasonId })!!.view)
        val shown = (treatments.viewModel.data.value as List<*>).map { (it as Treatment).id }
        assertFalse(AndroidHost.texts(treatments).contains(treatments.getString(R.string.treatments__empty_state_title)))
        val list = treatments.findViewById<RecyclerView>(R.id.recycler_view)
        // The card is found again before each use, since the list rebinds its rows. It is the card
        // at the created treatment's position in the view model's data.
        val card = { scrollTo(list) { it.id == R.id.cardview && list.findContainingViewHolder(it)?.adapterPosition == shown.indexOf(created.id) } }
        val edit = AndroidHost.tap(card()) as EditTreatmentActivity
        // The done action lets the screen take the typed duration before saving.
        edit.findViewById<EditText>(R.id.duration_edittext).apply { setText("21"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        AndroidHost.tap(edit.findViewById(R.id.bottom_button))
        confirm()
        // created is the server's record, read again after the edit is saved.
        assertEquals(21, created.duration)

        // Tapping the card again opens the edit screen, whose delete item removes the treatment on
        // the server after confirmation.
        shadowOf(AndroidHost.tap(card())).clickMenuItem(R.id.delete_button)
        confirm()
        assertTrue(ReplacementServers.state.treatments.none { it.id == created.id })
    }
}
