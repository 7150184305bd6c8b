package com.ralderio.fieldsense

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.analysis.PestRisk
import com.ralderio.fieldsense.server.Analyses
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.view.activities.weather.EditCropsActivity
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsFragment
import kotlinx.android.synthetic.main.activity_edit_crops.*
import org.joda.time.DateTimeZone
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

@RunWith(RobolectricTestRunner::class)
class FieldsMapTest {

    private val state get() = ReplacementServers.state

    @Before
    fun start() = WeatherTabs.signIn()

    private fun fieldsTab() = WeatherTabs.open(1)

    private fun WeatherActivity.fields() = mSectionsPagerAdapter!!.getItem(1) as WeatherFieldsFragment

    @Test
    fun aChosenLayerColoursTheFieldsByTheFarmsAnalysisAndShowsItsLegend() {
        val weather = fieldsTab()
        AndroidHost.tap(weather.findViewById<View>(R.id.center_card_view))
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        AndroidHost.tap(dialog.getRecyclerView().findViewHolderForAdapterPosition(2)!!.itemView)
        AndroidHost.tap(dialog.getActionButton(WhichButton.POSITIVE))

        val season = state.seasons.first { it.id == 101L }
        val expected = weather.fields().viewModel.getFields().value!!.map { field ->
            val serverField = state.fields.first { it.id == field.fieldId }
            @Suppress("UNCHECKED_CAST")
            val pests = serverField.deviceId?.let { Analyses.overview(serverField, season, DateTimeZone.getDefault())["pests"] as List<Map<String, Any?>> }
            weather.getColor(when {
                pests == null -> CropType.NONE.colorRes
                pests.any { it["type"] == "BRASSICA_POD_MIDGE" } -> PestRisk.valueOf(pests.first()["risk"] as String).colorRes
                else -> R.color.md_blue_grey_500
            })
        }
        assertEquals(expected, weather.fields().gMap!!.polygons.map { it.fillColor })
        assertTrue(expected.contains(weather.getColor(PestRisk.HIGH.colorRes)))
        val texts = AndroidHost.texts(weather)
        assertTrue(texts.contains(weather.getString(R.string.pest__gall_midge)))
        assertTrue(texts.containsAll(PestRisk.values().filter { it.severity != 2 && it != PestRisk.NO_DATA }.map { weather.getString(it.labelRes) }))
        val legendButton = weather.findViewById<View>(R.id.fields_map_legend_button_cardview)
        assertFalse(AndroidHost.texts(AndroidHost.tap(legendButton)).contains(weather.getString(R.string.pest__gall_midge)))
        assertTrue(AndroidHost.texts(AndroidHost.tap(legendButton)).contains(weather.getString(R.string.pest__gall_midge)))
        weather.onBackPressed()
        assertTrue(AndroidHost.settle() is MenuActivity)
    }

    @Test
    fun withoutFieldsTheFieldsOfTheFarmsCvrAreImported() {
        state.fields.removeIf { it.farmId == 10 }
        val weather = fieldsTab()
        assertTrue(AndroidHost.texts().contains(weather.getString(R.string.fields_map__load_fields)))
        AndroidHost.tap(weather.findViewById(R.id.message_button))
        assertEquals(listOf("7-0", "8-0", "1-0"), state.fields.filter { it.farmId == 10 }.map { it.mef })
        assertTrue(AndroidHost.texts().contains(weather.getString(R.string.fields_map__load_fields_success_title)))
        AndroidHost.settle()
        assertEquals(3, weather.fields().gMap!!.polygons.size)
    }

    @Test
    fun editCropsSavesTheCropAndSowingOfTheChosenFields() {
        val weather = fieldsTab()
        shadowOf(weather).clickMenuItem(R.id.menu)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        val edit = AndroidHost.settle() as EditCropsActivity
        val chosen = edit.viewModel.fields.filter { it.name == "Engen" || it.name == "Søndermark" }
        chosen.forEach { edit.map.performClick(it.polygon!!.centroid()); AndroidHost.settle() }
        edit.crops_spinner.onItemSelectedListener!!.onItemSelected(edit.crops_spinner, null, edit.viewModel.items.indexOf(CropType.CORN), 0)
        edit.onDateSet(null, 2020, 3, 20)
        AndroidHost.settle()
        AndroidHost.tap(edit.save_button)
        assertTrue(AndroidHost.texts().contains(edit.getString(R.string.edit_crops__saved_message)))
        chosen.forEach {
            val season = state.fields.first { f -> f.id == it.fieldId }.seasons[101L]!!
            assertEquals("CORN", season.crop)
            assertTrue(season.sowing!!.startsWith("2020-04-2"))
        }
    }
}
