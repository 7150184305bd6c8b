/*
 * Robolectric tests of the weather network map, the third page of WeatherActivity's pager, opened
 * through WeatherTabs after a sign-in before each test. The tests reach the NetworkMapFragment
 * through the pager adapter and read the GoogleMap's markers through getMapAsync. They compare the
 * markers and their values with the weatherRegion held by the fragment's view model, across a
 * layer change and a time slider drag. The help dialog that opens with the tab is dismissed first,
 * except in the test of that help.
 */
package com.ralderio.fieldsense

import android.app.Dialog
import android.view.View
import android.widget.TextView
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
import com.ralderio.fieldsense.view.fragments.weather.network.MarkerFactory
import com.ralderio.fieldsense.view.fragments.weather.network.NetworkMapFragment
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * Keeps only dialogs that are still showing and casts them to MaterialDialog; any other kind
     * of showing dialog would throw ClassCastException.
     */
    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).map { it as MaterialDialog }

    /**
     * Dismisses every showing dialog by its negative button.
     */
    private fun dismissHelp() = shownDialogs().forEach { it.getActionButton(WhichButton.NEGATIVE).performClick() }

    private fun WeatherActivity.network() = mSectionsPagerAdapter!!.getItem(2) as NetworkMapFragment

    /**
     * getMapAsync delivers the map in a callback, so the host settles before the map is read;
     * map!! throws if the callback never ran.
     */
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
        // The tab starts on a temporal layer. The markers lie at the clusters' locations in the
        // clusters' order, and each cluster has 24 hourly medians.
        val temperatures = weather.network().viewModel.weatherRegion.value as WeatherRegionTemporal
        assertEquals(temperatures.clusters.map { LatLng(it.location!!.latitude!!, it.location!!.longitude!!) }, weather.markers())
        assertTrue(temperatures.clusters.all { it.median.size == 24 })

        // Opens the layer picker, chooses the row at position 1 and confirms. The region then
        // holds one non-null value per cluster, and the markers follow the new clusters.
        AndroidHost.tap(weather.findViewById<View>(R.id.center_card_view))
        val dialog = shownDialogs().last()
        AndroidHost.tap(dialog.getCustomView().findViewById<RecyclerView>(R.id.recycler_view_bottom).findViewHolderForAdapterPosition(1)!!.itemView)
        AndroidHost.tap(dialog.getActionButton(WhichButton.POSITIVE))
        val wind = weather.network().viewModel.weatherRegion.value as WeatherRegionValue
        assertTrue(wind.clusters.isNotEmpty() && wind.clusters.all { it.value != null })
        assertEquals(wind.clusters.map { LatLng(it.location!!.latitude!!, it.location!!.longitude!!) }, weather.markers())
    }

    @Test
    fun movingTheTimeSliderShowsTheServersValuesOfTheHourItShows() {
        val weather = networkTab()
        dismissHelp()
        val viewModel = weather.network().viewModel
        // Setting currentSnapshotDates to its own value makes its observers run again once the
        // slider exists.
        val slider = weather.findViewById<RecyclerView>(R.id.network_time_slide_pager)
        // the dates arrive once the slider is laid out, as on a device
        viewModel.currentSnapshotDates.value = viewModel.currentSnapshotDates.value
        AndroidHost.settle()
        AndroidHost.drag(slider, slider.width / 4f, 0f)
        // The end label of the slot under the slider's centre is the hour now shown.
        val shown = slider.findChildViewUnder(slider.width / 2f, slider.height / 2f)!!.findViewById<TextView>(R.id.fragment_time_slide_label_end).text.toString()
        val region = viewModel.weatherRegion.value as WeatherRegionTemporal
        val end = DateTime.parse(region.windowEnd)
        // value i of the server's answer is the hour that ends at windowEnd - (23 - i) hours
        val hour = (0 until 24).single { DateTimeFormat.shortTime().print(end.minusHours(23 - it).withZone(DateTimeZone.getDefault())) == shown }
        assertTrue(hour < 23)
        // markerFactory is private and read by reflection. Its markers' values must equal each
        // cluster's median at that hour, in cluster order.
        val factory = NetworkMapFragment::class.java.getDeclaredField("markerFactory").apply { isAccessible = true }.get(weather.network()) as MarkerFactory
        assertEquals(region.clusters.map { it.median[hour] }, factory.markers.values.map { it!!.value })
    }

    @Test
    fun theNetworkHelpIsShownOnceAndAgainFromTheHelpButton() {
        // The help opens with the tab the first time. After it is dismissed, reopening the tab
        // shows no help, and the info menu item shows it again.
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
