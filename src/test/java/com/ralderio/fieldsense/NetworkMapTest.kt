package com.ralderio.fieldsense

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.model.weather.WeatherRegionTemporal
import com.ralderio.fieldsense.model.weather.WeatherRegionValue
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.fragments.weather.network.NetworkMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NetworkMapTest {

    @Before
    fun start() = WeatherTabs.signIn()

    private fun networkTab() = WeatherTabs.open(2)

    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).map { it as MaterialDialog }

    private fun dismissHelp() = shownDialogs().forEach { it.getActionButton(WhichButton.NEGATIVE).performClick() }

    private fun WeatherActivity.network() = mSectionsPagerAdapter!!.getItem(2) as NetworkMapFragment

    private fun WeatherActivity.markers(): List<LatLng> {
        var map: GoogleMap? = null
        network().requireView().findViewById<MapView>(R.id.network_map_view).getMapAsync { map = it }
        AndroidHost.settle()
        return map!!.markers.map { it.position }
    }

    @Test
    fun eachLayerShowsTheNetworksReadingsOfItsSensor() {
        val weather = networkTab()
        dismissHelp()
        val temperatures = weather.network().viewModel.weatherRegion.value as WeatherRegionTemporal
        assertEquals(temperatures.clusters.map { LatLng(it.location!!.latitude!!, it.location!!.longitude!!) }, weather.markers())
        assertTrue(temperatures.clusters.all { it.median.size == 24 })

        weather.findViewById<View>(R.id.center_card_view).performClick()
        AndroidHost.settle()
        val dialog = shownDialogs().last()
        val bottom = dialog.getCustomView().findViewById<RecyclerView>(R.id.recycler_view_bottom)
        WeatherTabs.layOut(bottom)
        bottom.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        AndroidHost.settle()
        val wind = weather.network().viewModel.weatherRegion.value as WeatherRegionValue
        assertTrue(wind.clusters.isNotEmpty() && wind.clusters.all { it.value != null })
        assertEquals(wind.clusters.map { LatLng(it.location!!.latitude!!, it.location!!.longitude!!) }, weather.markers())
    }

    @Test
    fun movingTheTimeSliderShowsAnEarlierHour() {
        val weather = networkTab()
        dismissHelp()
        val viewModel = weather.network().viewModel
        val slider = weather.findViewById<RecyclerView>(R.id.network_time_slide_pager)
        // the dates arrive once the slider is laid out, as on a device
        viewModel.currentSnapshotDates.value = viewModel.currentSnapshotDates.value
        AndroidHost.settle()
        val before = viewModel.getCurrentSnapshotIndex().value
        slider.scrollBy(-slider.width, 0)
        AndroidHost.settle()
        val index = viewModel.getCurrentSnapshotIndex().value!!
        assertNotEquals(before, index)
        assertTrue(index in 0 until 23)
        assertEquals(viewModel.weatherRegion.value!!.clusters.size, weather.markers().size)
    }

    @Test
    fun theNetworkHelpIsShownOnceAndAgainFromTheHelpButton() {
        var weather = networkTab()
        val helpTitle = weather.viewModel.help!!.title!!
        assertTrue(AndroidHost.texts().contains(helpTitle))
        dismissHelp()
        weather = networkTab()
        assertFalse(AndroidHost.texts().contains(helpTitle))
        shadowOf(weather).clickMenuItem(R.id.info)
        AndroidHost.settle()
        assertTrue(AndroidHost.texts().contains(helpTitle))
    }
}
