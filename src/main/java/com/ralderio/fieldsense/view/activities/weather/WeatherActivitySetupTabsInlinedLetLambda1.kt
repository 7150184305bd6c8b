/*
 * Runnable that, when run, switches to the activity's UI thread. If the pager fragment at the
 * tab's position is a WeatherFieldsFragment or a NetworkMapFragment, it sets up that fragment's
 * map view. Then it moves the activity to that position.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsFragment
import com.ralderio.fieldsense.view.fragments.weather.network.NetworkMapFragment
import com.google.android.material.tabs.TabLayout

internal class WeatherActivitySetupTabsInlinedLetLambda1 internal constructor(private val currentTab: TabLayout.Tab, private val activity: WeatherActivity) : Runnable {

  override fun run() {
    // getItem is called once for each cast; at most one of the two casts can succeed.
    activity.runOnUiThread(object : Runnable {
      override fun run() {
        (activity.mSectionsPagerAdapter?.getItem(currentTab.position) as? WeatherFieldsFragment)?.setAndInitializeMapView()
        (activity.mSectionsPagerAdapter?.getItem(currentTab.position) as? NetworkMapFragment)?.setAndInitializeMapView()

        activity.setCurrentItem(currentTab.position)
      }
    })
  }
}
