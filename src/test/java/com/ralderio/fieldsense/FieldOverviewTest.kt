/*
 * Runs the field overview screen under Robolectric against ReplacementServers and checks it
 * against values worked out from the servers' own data. Each test signs in, opens a field by
 * tapping its polygon on the weather map, then follows a button or menu into the analysis,
 * history, edit or season screens. The expected texts come from the same data the app loads
 * (Weather sums, Analyses maps, server records), so the asserts match whatever that data holds.
 * Screen changes go through AndroidHost, whose tap and settle calls return the activity on top
 * once the app is idle.
 */
package com.ralderio.fieldsense

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.model.analysis.PestRisk
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.stores.AppSettingsStore
import com.ralderio.fieldsense.repository.stores.PreferredTemperatureUnit
import com.ralderio.fieldsense.server.Analyses
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.server.Weather
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.activities.weather.FieldAnalysisActivity
import com.ralderio.fieldsense.view.activities.weather.FieldEditActivity
import com.ralderio.fieldsense.view.activities.weather.FieldOverviewActivity
import com.ralderio.fieldsense.view.activities.weather.FieldSeasonActivity
import com.ralderio.fieldsense.view.activities.weather.FieldWeatherHistoryActivity
import com.ralderio.fieldsense.view.fragments.weather.data.HistoryTabFragment
import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsFragment
import kotlinx.android.synthetic.main.activity_season.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class FieldOverviewTest {

    /**
     * A getter, not a stored value, so every read sees the object ReplacementServers holds at that
     * moment, not one captured when the test instance was made.
     */
    private val state get() = ReplacementServers.state
    /**
     * Season 101 is the key later used in each field's seasons map; first throws
     * NoSuchElementException if the servers hold no such season.
     */
    private val season get() = state.seasons.first { it.id == 101L }

    @Before
    fun start() = WeatherTabs.signIn()

    /**
     * The tab index and the pager position are both 1; the cast fails if that page is not the
     * fields fragment, and the !! calls fail while the map or the field list is not loaded yet.
     */
    private fun overview(name: String): FieldOverviewActivity {
        val weather = WeatherTabs.open(1)
        val fields = weather.mSectionsPagerAdapter!!.getItem(1) as WeatherFieldsFragment
        // The tap lands at the named field's polygon centroid; first throws if no loaded field has
        // that name.
        fields.gMap!!.performClick(fields.viewModel.getFields().value!!.first { it.name == name }.polygon!!.centroid())
        // The cast throws ClassCastException if the tap opened anything but the overview.
        return AndroidHost.settle() as FieldOverviewActivity
    }

    /**
     * Tapping needs a shown view, so the search skips views whose own visibility is not VISIBLE;
     * AndroidHost.touch then also checks that it is shown on the top activity and has a size.
     */
    private fun Activity.click(id: Int): Activity {
        // Depth-first and pre-order: a view is tested before its children, and children go in
        // index order, so the first visible match wins.
        fun find(v: View): View? = if (v.id == id && v.visibility == View.VISIBLE) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return AndroidHost.tap(find(window.decorView)!!)
    }

    /**
     * Looks the field up by its current name, so it only finds a field that was renamed when given
     * the new name, as the edit test does.
     */
    private fun serverField(name: String) = state.fields.first { it.name == name }

    @Test
    fun theOverviewShowsTheAnalysisRowsAndAPestsDetail() {
        // fixedNow is set before the overview opens, and the expected rain sum below also ends at
        // now().
        ReplacementServers.fixedNow = ReplacementServers.now()
        val overview = overview("Bakkeagre")
        val texts = AndroidHost.texts()
        // The stored sowing instant is moved to the device's default zone, as the screen shows it,
        // before its day and medium-date text are taken.
        val sown = DateTime(serverField("Bakkeagre").seasons[101L]!!.sowing).withZone(DateTimeZone.getDefault())
        val sowing = sown.toString(DateTimeFormat.mediumDate())
        // Rain is summed from the start of the sowing day to now, on the station that the field's
        // deviceId names.
        val rain = Weather.sum(state.devices.first { it.id == serverField("Bakkeagre").deviceId }, "RAIN", sown.withTimeAtStartOfDay(), ReplacementServers.now())
        assertTrue(texts.contains(overview.getString(R.string.field_overview__pests_message)))
        assertTrue(texts.contains(overview.getString(R.string.pest__gall_midge)))
        assertTrue(texts.contains(overview.getString(R.string.field_overview__details)))
        assertTrue(texts.contains(String.format(overview.getString(R.string.field_overview__season_weather_summary_formatted), sowing)))
        // The text must match exactly, so the sum is rounded to two places, e.g. 12.345 gives
        // 12.35 before the unit.
        assertTrue(texts.contains("${roundTo(rain, 2)} ${overview.getString(R.string.general__millimeter_unit)}"))

        val detail = overview.click(R.id.field_overview_pest_detail_button)
        assertTrue(detail is FieldAnalysisActivity)
        @Suppress("UNCHECKED_CAST")
        val risk = (Analyses.pest(serverField("Bakkeagre"), season, "BRASSICA_POD_MIDGE", DateTimeZone.getDefault())["overview"] as Map<String, Any?>)["risk"] as String
        // Pinning HIGH keeps the label check below from passing on some other risk;
        // PestRisk.valueOf throws if the string names no constant.
        assertEquals("HIGH", risk)
        assertTrue(AndroidHost.texts().contains(String.format(detail.getString(R.string.weather_data_analysis__pest_risk_of_attack_formatted), detail.getString(PestRisk.valueOf(risk).labelRes))))
    }

    @Test
    fun anAnalysisScreenKeepsItsTitleWhenTheScreenTurns() {
        val detail = overview("Bakkeagre").click(R.id.field_overview_pest_detail_button)
        // recreate rebuilds the top activity from its saved state and settles, so the texts are
        // read from the new instance.
        val texts = AndroidHost.texts(AndroidHost.recreate())
        assertTrue(texts.containsAll(listOf(detail.getString(R.string.pest__gall_midge), detail.getString(R.string.weather_data_analysis__pest))))
    }

    @Test
    fun aFrostReadingShowsTheFrostIconInFahrenheitToo() {
        val units = AppSettingsStore.getInstance(RuntimeEnvironment.getApplication())
        val converter = UnitConverter.getInstance(RuntimeEnvironment.getApplication())
        // The converter reads the saved unit again only when set up, so each save is followed by
        // setupConversionSettings.
        units.savePreferredUnit(PreferredTemperatureUnit.FAHRENHEIT)
        converter.setupConversionSettings()
        // a January hour whose reading is a few degrees below 0 °C, so above 0 °F
        val device = state.devices.first { it.id == serverField("Bakkeagre").deviceId }
        // Subtracting a month first makes sure the January is over: in January the month before
        // falls in the previous year, so last year's January is used, while in March this year's
        // January is used.
        val january = DateTime(DateTime.now().minusMonths(1).year, 1, 1, 0, 0, DateTimeZone.UTC)
        (0 until 24 * 31).map { january.plusHours(it) }.first { ReplacementServers.fixedNow = it; (Weather.reading(device, null)?.get("airTemp") as Double?)?.let { t -> t in -15.0..-1.0 } == true }
        val icon = overview("Bakkeagre").findViewById<ImageView>(R.id.field_overview_temperature_imageview)
        // Celsius is restored before the assert, so a failing assert does not leave Fahrenheit
        // saved for later tests.
        units.savePreferredUnit(PreferredTemperatureUnit.CELCIUS)
        converter.setupConversionSettings()
        // createdFromResId is the resource the shown drawable was loaded from, so this checks
        // which icon is shown, not how it looks.
        assertEquals(R.drawable.ic_weather_indicator_temperature_active, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun anUnsownFieldShowsItsSeedingDetail() {
        ReplacementServers.fixedNow = DateTime(DateTime.now().year, 5, 20, 10, 0, DateTimeZone.UTC)
        // The server record is changed before the overview opens, so the app loads the field with
        // this station.
        serverField("Søndermark").deviceId = "d-aarhus-2"
        val detail = overview("Søndermark").click(R.id.field_overview_sowing_detail_button)
        assertTrue(detail is FieldAnalysisActivity)
        @Suppress("UNCHECKED_CAST")
        val seeding = Analyses.seeding(serverField("Søndermark"), season, DateTimeZone.getDefault())["overview"] as Map<String, Any?>
        // The format uses the default locale's decimal sign and one digit, e.g. 12.34 gives "12.3"
        // followed by the unit.
        assertTrue(AndroidHost.texts().contains(String.format("%.1f %s", (seeding["soilTempCurrent"] as Double).toFloat(), detail.getString(R.string.general__celcius_unit))))
    }

    @Test
    fun theHistoryButtonShowsTheWeatherHistoryOfTheFieldsStation() {
        val history = overview("Nordmarken").click(R.id.field_overview_season_active_history_button)
        assertTrue(history is FieldWeatherHistoryActivity)
        history as FieldWeatherHistoryActivity
        assertTrue(history.supportFragmentManager.findFragmentById(R.id.field_weather_history_fragment_container) is HistoryTabFragment)
        assertTrue(AndroidHost.texts().containsAll(listOf("Nordmarken", "Nordmarken station")))
    }

    @Test
    fun editingAFieldSendsItsNameStationAndSeasonToTheServer() {
        val overview = overview("Bakkeagre")
        // The ⋮ item opens a popup; its first entry is called through the popup's listener and
        // leads to the edit screen.
        shadowOf(overview).clickMenuItem(R.id.menu)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        var edit = AndroidHost.settle() as FieldEditActivity
        edit.findViewById<EditText>(R.id.name_edittext).setText("Bakke Nord")
        val spinner = edit.findViewById<Spinner>(R.id.device_spinner)
        // The spinner's listener is called directly with the index of that station among the view
        // model's items; no such station gives index −1.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, edit.viewModel.items.indexOfFirst { (it as? WeatherStation)?.id == "d-aarhus-2" }, 0)
        AndroidHost.settle()
        // Tapping the first row of the seasons list opens the season editor.
        val seasonEdit = AndroidHost.tap(edit.findViewById<RecyclerView>(R.id.seasons_recycler_view).getChildAt(0)) as FieldSeasonActivity
        seasonEdit.crops_spinner.onItemSelectedListener!!.onItemSelected(seasonEdit.crops_spinner, null, seasonEdit.viewModel.items.indexOf(CropType.CORN), 0)
        // The date callback counts months from zero, so month 3 is April, which the stored sowing
        // prefix checks below.
        seasonEdit.onDateSet(null, 2026, 3, 20)
        AndroidHost.settle()
        edit = AndroidHost.tap(seasonEdit.save_button) as FieldEditActivity
        assertTrue(edit.click(R.id.save_button) is FieldOverviewActivity)
        val field = serverField("Bakke Nord")
        assertEquals("d-aarhus-2", field.deviceId)
        assertEquals("CORN", field.seasons[101L]!!.crop)
        // The prefix accepts any day from the 20th to the 29th, so a one-day shift from the time
        // zone change still passes.
        assertTrue(field.seasons[101L]!!.sowing!!.startsWith("2026-04-2"))
    }
}
