package com.ralderio.fieldsense

import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.ralderio.fieldsense.host.AndroidHost
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.server.ReplacementServers
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity

// Steps the fields and network tests share: a signed-in farmer and a tab of the weather screen that the menu opens.
object WeatherTabs {

    fun signIn() {
        ReplacementServers.start()
        ReplacementServers.reset()
        // blockingAwait holds the test until login completes and rethrows its error, so later
        // steps run signed in.
        KanisaClient().doManualLogin("farmer@example.com", "farmer123").blockingAwait()
    }

    fun open(tab: Int): WeatherActivity {
        // the farmer's menu opens the weather screen by itself
        val weather = AndroidHost.launch() as WeatherActivity
        // A tab index past the last gives null, and !! then fails the test.
        AndroidHost.tap(weather.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.view)
        return weather
    }
}

// a view and all the views below it
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
