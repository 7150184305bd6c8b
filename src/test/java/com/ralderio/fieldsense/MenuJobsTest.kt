/*
 * Robolectric tests of the main menu and the screens reached from it, run against
 * ReplacementServers. Before each test the servers are started and reset. A test may then change
 * farm 10's feature flags and call menu(), which signs in with KanisaClient, launches the app
 * through AndroidHost and settles on a MenuActivity. Assertions read the shown texts through
 * AndroidHost.texts, dialogs through ShadowDialog and notifications through the
 * NotificationManager shadow, and some read adapter or library state directly. Each test checks
 * what the menu and its follow-up screens show for one server state.
 */
package com.ralderio.fieldsense

import android.app.Activity
import android.app.NotificationManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.service.MyFirebaseMessagingService
import com.ralderio.fieldsense.repository.stores.AppSettingsStore
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.ralderio.fieldsense.view.activities.SettingsActivity
import com.ralderio.fieldsense.view.activities.SplashActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.adapters.SettingsAdapter
import com.ralderio.fieldsense.viewmodel.SettingsTabLayoutModel
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.zoho.livechat.android.ZohoLiveChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {

    /**
     * Runs before every test: the servers are started, then reset, before any test changes flags
     * or signs in.
     */
    @Before
    fun servers() {
        ReplacementServers.start()
        ReplacementServers.reset()
    }

    private fun features(vararg changes: Pair<String, Boolean>) {
        // Writes the given flags into farm 10's feature map in place, and the cast assumes the map
        // the replacement server holds is mutable. Tests call this before menu(), so the flags are
        // on the server when the app signs in and builds its cards.
        @Suppress("UNCHECKED_CAST")
        (ReplacementServers.state.farm(10).features as MutableMap<String, Boolean>).putAll(changes)
    }

    /**
     * Signs in by blocking on doManualLogin, then launches the app. When launch lands on
     * WeatherActivity, back is pressed to reach the menu; any other start screen is left as it is.
     * The cast after settle throws ClassCastException if the top activity is not a MenuActivity.
     */
    private fun menu(): MenuActivity {
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
        AndroidHost.launch().takeIf { it is WeatherActivity }?.onBackPressed()
        return AndroidHost.settle() as MenuActivity
    }

    /**
     * Taps the view with the given id on the menu and returns the activity that AndroidHost.tap
     * reports, which callers cast to the screen they expect.
     */
    private fun open(menu: MenuActivity, id: Int): Activity {
        return AndroidHost.tap(menu.findViewById<View>(id))
    }

    @Test
    fun afterAnAutomaticSignInBackOnTheMenuLeavesTheApp() {
        // Once menu() has reached the MenuActivity, the SplashActivity must already be destroyed,
        // so nothing of the start remains beneath the menu.
        menu()
        assertTrue(AndroidHost.find(SplashActivity::class.java)!!.isDestroyed)
    }

    @Test
    fun cardsFollowTheFarmsFeatures() {
        // With both legacy flags off, launch does not open WeatherActivity. Exactly three cards
        // show the disabled text, while the app name and the account settings card stay.
        features("LEGACY_WEATHER" to false, "LEGACY_SATELLITE" to false)
        val menu = menu()
        assertNull(AndroidHost.find(WeatherActivity::class.java))
        val texts = AndroidHost.texts(menu)
        assertEquals(3, texts.count { it == menu.getString(R.string.menu__feature_disabled) })
        assertTrue(texts.containsAll(listOf(menu.getString(R.string.app_name), menu.getString(R.string.menu__account_settings_description))))
    }

    @Test
    fun theSupportChatOpensWhenTheFarmHasZohoChat() {
        // Reads the static openCount field of ZohoLiveChat.Chat by reflection; getInt(null) works
        // only on a static field. The check is that the tap opened the chat exactly once.
        features("ZOHO_CHAT" to true)
        val chat = menu().findViewById<View>(R.id.chat_button)
        assertTrue(chat.isShown)
        AndroidHost.tap(chat)
        assertEquals(1, ZohoLiveChat.Chat::class.java.getDeclaredField("openCount").apply { isAccessible = true }.getInt(null))
    }

    @Test
    fun unreadNewsIsShownOnceThenRemembered() {
        val texts = AndroidHost.texts(menu())
        // The first menu shows the unread news item in a dialog, and its positive button is
        // clicked so the item counts as read. The second menu() signs in again and must show the
        // next item, "Weather network", instead.
        assertTrue(texts.containsAll(listOf("Treatments for septoria", "Record treatments on a field and see the protection period.")))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        val again = AndroidHost.texts(menu())
        assertFalse(again.contains("Treatments for septoria"))
        assertTrue(again.contains("Weather network"))
    }

    @Test
    fun aPushNotificationsTapOpensTheMenu() {
        val first = menu()
        // Builds and creates the messaging service through Robolectric and delivers a message
        // whose only data is a title under the gcm.notification.title key. The test expects it to
        // be posted as notification 0.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.notification.title", "Rain ahead") }))
        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(0)
        assertEquals("Rain ahead", shadowOf(notification).contentTitle)
        // Sending the notification's content intent must open a new MenuActivity: the one found
        // afterwards differs from first, and only one MenuActivity is running.
        notification.contentIntent.send()
        AndroidHost.settle()
        assertNotSame(first, AndroidHost.find(MenuActivity::class.java))
        assertEquals(1, AndroidHost.running.filterIsInstance<MenuActivity>().size)
    }

    /**
     * Expects settings to be on top. It backs out to the menu, taps the card of
     * menu_button_holder's first child and reads that screen's texts. It then backs out again so
     * the menu is on top for the next step.
     */
    private fun stationList(menu: MenuActivity, settings: SettingsActivity): List<String> {
        settings.onBackPressed()
        AndroidHost.settle()
        val list = AndroidHost.texts(AndroidHost.tap(menu.findViewById<ViewGroup>(R.id.menu_button_holder).getChildAt(0).findViewById<View>(R.id.card)))
        AndroidHost.top.onBackPressed()
        AndroidHost.settle()
        return list
    }

    @Test
    fun unitsChangeTheStationListAndRestoreDefaultGivesTheCountrysUnits() {
        // Pins the server's clock so both station lists come from the same readings and their
        // temperatures can be compared.
        ReplacementServers.fixedNow = ReplacementServers.now()
        val menu = menu()
        val settings = open(menu, R.id.settings_button) as SettingsActivity
        // Taps the second tab of the settings rows at adapter positions 1 to 3, the three unit
        // rows whose selections are checked below. The station list then shows in and mph.
        val rows = settings.findViewById<RecyclerView>(R.id.settings_recyclerview)
        (1..3).forEach { AndroidHost.tap(rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TabLayout>(R.id.settings_tab_layout).getTabAt(1)!!.view) }
        val imperial = stationList(menu, settings)
        assertTrue(imperial.containsAll(listOf("in", "mph")))
        // Restore default sets all three unit rows back to index 0, and the list then shows mm and
        // m/s.
        val again = open(menu, R.id.settings_button) as SettingsActivity
        AndroidHost.tap(again.findViewById<View>(R.id.settings_center_button))
        val items = (again.findViewById<RecyclerView>(R.id.settings_recyclerview).adapter as SettingsAdapter).items
        assertEquals(listOf(0, 0, 0), items.filterIsInstance<SettingsTabLayoutModel>().map { it.selectedIndex })
        val metric = stationList(menu, again)
        assertTrue(metric.containsAll(listOf("mm", "m/s")))
        // Reads the text right after the Nordmarken station name as the temperature. With each
        // value rounded to one decimal, the tolerance is 0.05 × 9/5 + 0.05 = 0.14. For example,
        // 12.3 °C is 54.14 °F and may show as 54.1.
        val temperature = { texts: List<String> -> texts[texts.indexOf("Nordmarken station") + 1].toFloat() }
        // both shown to one decimal
        assertEquals(temperature(metric) * 9 / 5 + 32, temperature(imperial), 0.05f * 9 / 5 + 0.05f)
        // a phone on a US network, whose country code comes in lower case
        shadowOf(AppSettingsStore.getInstance(menu).context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        // With the network country set to "us", restore default selects index 1 on all three unit
        // rows instead of 0.
        val us = open(menu, R.id.settings_button) as SettingsActivity
        AndroidHost.tap(us.findViewById<View>(R.id.settings_center_button))
        assertEquals(listOf(1, 1, 1), (us.findViewById<RecyclerView>(R.id.settings_recyclerview).adapter as SettingsAdapter).items.filterIsInstance<SettingsTabLayoutModel>().map { it.selectedIndex })
    }
}
