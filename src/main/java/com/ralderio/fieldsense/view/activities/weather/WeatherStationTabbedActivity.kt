/*
 * Looks up the weather station whose id came in the launching intent, builds the station's view
 * model, and hosts a navigation graph with a history tab and an analysis tab that a feature flag
 * controls. onCreate has to assign viewModel before setupToolbar, setupTabs and the graph setup
 * run, because each of them reads viewModel.weatherStation. The toolbar settings button opens a
 * popup menu whose items depend on feature flags and on whether the station has a location. Each
 * popup item logs an analytics event and then opens a dialog or starts another activity. Replace
 * and suspend results close this activity, and other results with code 203 refresh the analysis
 * fragment.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.stores.DigitalStore
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.CustomTypeFaceSpan
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.activities.weather.DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.REPLACE
import com.ralderio.fieldsense.view.activities.weather.DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.SUSPEND
import com.ralderio.fieldsense.view.fragments.weather.data.AnalysisTabFragment
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.WeatherStationDataViewModel
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.activity_weather_station_tabbed.*
import java.util.Locale

/**
 * Activity responsible for hosting every tab shown for weather station
 */
class WeatherStationTabbedActivity : BaseActivity() {

    /**
     * Assigned only in onCreate, and only when the station lookup succeeds. Every other method
     * reads it, so they all depend on that lookup having succeeded.
     */
    private lateinit var viewModel: WeatherStationDataViewModel
    /**
     * Assigned at the end of onCreate. The tab listener uses it to move between the history and
     * analysis destinations.
     */
    lateinit var navController: NavController

    /*
     * Override functions.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before any synthetic view reference is used, such as toolbar,
        // tabs or title_textview.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_weather_station_tabbed)

        // Try to fetch the weather station and show an error dialog if something goes wrong
        var stationId = ""
        // A missing extra stops onCreate at this point, so no view model, toolbar, tabs or
        // navigation graph is set up. showErrorDialog only posts its closure to run after 1000 ms,
        // on the thread that created the Handler.
        intent.getStringExtra("DEVICE_ID_INTENT_KEY")?.let {
            stationId = it
        } ?: run {
            // The Crashlytics log line is kept with any later crash report, which shows why the
            // screen came up empty.
            FirebaseCrashlytics.getInstance().log("Failed to find device because weatherStationId was not in intent")
            showErrorDialog()
            return
        }

        // The first station whose id equals the intent value wins. ViewModelProviders only uses
        // the factory when no view model of this class exists yet for the activity, so the
        // station, list and activity passed here matter on first creation.
        WeatherStationStore.instance.allStations.let { stations ->
            stations.firstOrNull { weatherStation ->
                weatherStation.id == stationId
            }?.let { weatherStation ->
                viewModel = ViewModelProviders.of(
                    this,
                    WeatherStationTabbedActivityOnCreateInlinedLetLambda1(
                        weatherStation,
                        stations,
                        this
                    )
                ).get(WeatherStationDataViewModel::class.java)
            } ?: run {
                // The id and the list size are logged separately, so a report shows whether the
                // list was empty or just lacked this id.
                FirebaseCrashlytics.getInstance().log("Failed to find device with id: $stationId")
                FirebaseCrashlytics.getInstance().log("Failed to find device with devices size: ${stations.size}")
                showErrorDialog()
                return
            }
        }

        //Setup view
        setupToolbar()
        // Comes after setupToolbar, which already reads viewModel through updateTitle. Both need
        // the lookup above to have assigned viewModel.
        setupTabs()

        //Pass weather station id to all graph fragments
        val bundle = bundleOf("DEVICE_ID_INTENT_KEY" to viewModel.weatherStation.id)

        //Show root graph for selected tab
        navController = findNavController(R.id.nav_host_fragment)
        // The bundle becomes the start destination's arguments, under the same key that
        // onTabSelected uses when it navigates later.
        navController.setGraph(R.navigation.weather_navigation, bundle)
    }

    //Log event when exiting activity
    override fun onBackPressed() {
        // The event is logged before super, so it is still recorded when super finishes the
        // activity.
        AnalyticsService.instance.logEvent("WSExit")
        super.onBackPressed()
    }

    /**
     * Returning true lets the inflated menu show. The right button's icon is swapped to the
     * settings drawable, and that button opens the popup in onOptionsButtonClicked.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_weather_station_data, menu)
        // Set the settings button icon for the right button
        menu?.findItem(R.id.right_button)?.setIcon(R.drawable.settings)
        return true
    }

    /**
     * The home (close) button goes through onBackPressed so that the exit event is logged there as
     * well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.right_button -> {
                // No return here, so the click falls through to super and its result is what gets
                // returned.
                onOptionsButtonClicked()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /*
     * Private functions.
     */

    /**
     * Setup toolbar to use custom talbar for this actiivity
     */
    private fun setupToolbar() {
        // Must come before the supportActionBar calls below, since the action bar is not set until
        // this call.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The !! throws if the drawable cannot be loaded. The close icon is tinted black and
        // replaces the default up arrow.
        ContextCompat.getDrawable(this, R.drawable.ic_close_black)!!.apply {
            this.setTint(Color.BLACK)
            supportActionBar?.setHomeAsUpIndicator(this)
        }
        // The built-in title is hidden because the station name is shown in the custom
        // title_textview and subtitle_textview.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        updateTitle()
    }

    /**
     * Update title and alias of station
     */
    fun updateTitle() {
        // Make sure the toolbar actually exists before proceeding
        if (supportActionBar != null) {
            // Set the station name
            title_textview.apply {
                // The device name always goes in the title. The label is shown as a subtitle only
                // when hasAlias() is true, and otherwise the subtitle is set to GONE so it takes
                // no space.
                typeface = semiBoldFont
                text = viewModel.weatherStation.getDeviceName()
            }
            if (viewModel.weatherStation.hasAlias()) {
                subtitle_textview.apply {
                    visibility = View.VISIBLE
                    typeface = regularFont
                    text = viewModel.weatherStation.label
                }
            } else {
                subtitle_textview.visibility = View.GONE
            }
        }
    }

    /**
     * Setups tabs for weather station, gray out the analysis tab if it is locked and navigate on tab change
     */
    private fun setupTabs() {
        // Runs over the tabs declared in the layout. Index 0 becomes the history tab and every
        // other index becomes the analysis tab. Text is upper-cased with the default locale.
        for (i in 0 until tabs.tabCount) {
            tabs.getTabAt(i)?.apply {
                setCustomView(R.layout.custom_tab)
                (customView as? TextView)?.apply {
                    // Customization
                    setTextColor(
                        ContextCompat.getColor(
                            this@WeatherStationTabbedActivity,
                            R.color.md_black_1000
                        )
                    )
                    typeface = boldFont
                    when (i) {
                        0 -> text =
                            getString(R.string.weather_data__tabbar_history).toUpperCase(
                                Locale.getDefault()
                            )
                        else -> {
                            // This only grays out the analysis tab, and the tab can still be
                            // selected. The actual block happens in onTabSelected.
                            if (!DigitalStore.instance
                                    .isFeatureEnabled("FEATURE_WEATHER_ANALYSIS_ENABLED")
                            ) {
                                setTextColor(
                                    ContextCompat.getColor(
                                        this@WeatherStationTabbedActivity,
                                        R.color.gray_light
                                    )
                                )
                            }
                            text =
                                getString(R.string.weather_data__tabbar_analyzes).toUpperCase(
                                    Locale.getDefault()
                                )
                        }
                    }
                }
            }
        }

        // Setup navigation
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting or leaving a tab needs no action. Only onTabSelected navigates.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // A null tab gives a null position, which falls into the else branch like the analysis
            // tab.
            override fun onTabSelected(tab: TabLayout.Tab?) {

                // The bundle is rebuilt on each selection so the destination always gets the
                // current station id.
                val bundle = bundleOf("DEVICE_ID_INTENT_KEY" to viewModel.weatherStation.id)

                // FIXME: Dirty dirty check
                when (tab?.position) {
                    0 -> {
                        navController.navigate(R.id.navigation_history, bundle)
                        AnalyticsService.instance.logEvent("WSBotNavGraphs")
                    }
                    else -> {
                        // The flag is checked again at selection time rather than reusing the
                        // result from tab setup.
                        if (DigitalStore.instance
                                .isFeatureEnabled("FEATURE_WEATHER_ANALYSIS_ENABLED")
                        ) {
                            // Each navigate call uses the station id bundle and is followed by its
                            // own analytics event.
                            navController.navigate(R.id.navigation_analyse, bundle)
                            AnalyticsService.instance.logEvent("WSBotNavAnalysis")
                        } else {

                            // Update tabs visualy and show dialog
                            tabs.selectTab(tabs.getTabAt(0), true)
                            // Selecting tab 0 just before this fires the listener again with
                            // position 0. That navigates back to history and logs WSBotNavGraphs,
                            // and then the upgrade dialog is shown.
                            DialogHelper.showDigitalUpgradeDialog(
                                this@WeatherStationTabbedActivity,
                                message = "Upgrade your subscription to the Basic or Pro plan to access the extended or lifetime history of the weather station."
                            )
                        }
                    }
                }
            }

        })
    }

    /**
     * Settings menu has been clicked, show PopupMenu
     */
    private fun onOptionsButtonClicked() {

        /*
         * Popup menu configuration.
         */

        val station = viewModel.weatherStation
        // Both the station and the store are read once when the button is tapped. The click
        // listener below uses the same station object.
        val digital = DigitalStore.instance
        // The popup is anchored to the toolbar and aligned to its end edge.
        PopupMenu(this, toolbar, Gravity.END)
            .apply {

                // The item ids run from 0 to 5, and each item's order equals its id. Leaving an
                // item out just leaves a gap, so the remaining items keep their relative order.
                if (digital.isFeatureEnabled("FEATURE_WEATHER_STATION_RENAME_ENABLED")) {
                    // Every title gets a CustomTypeFaceSpan over its full length, from 0 to
                    // length, for regular font in black.
                    menu.add(0, 0, 0, SpannableString(getString(R.string.settings__change_name)).apply {
                        setSpan(
                            CustomTypeFaceSpan("", regularFont, Color.BLACK),
                            0,
                            length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    })
                }

                // "Set position" is offered only while the station has no location. All the other
                // gated items depend on feature flags.
                if (station.getDeviceLocation() == null) {
                    menu.add(0, 1, 1, SpannableString(getString(R.string.settings_set_position)).apply {
                        setSpan(
                            CustomTypeFaceSpan("", regularFont, Color.BLACK),
                            0,
                            length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    })
                }

                if (digital.isFeatureEnabled("FEATURE_WEATHER_STATION_REPLACE_ENABLED"))
                    menu.add(0, 2, 2, SpannableString(getString(R.string.weather_replace__replace_title)).apply {
                        setSpan(
                            CustomTypeFaceSpan("", regularFont, Color.BLACK),
                            0,
                            length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    })

                if (digital.isFeatureEnabled("FEATURE_WEATHER_STATION_SUSPEND_ENABLED"))
                    menu.add(0, 3, 3, SpannableString(getString(R.string.weather_suspend__suspend_title)).apply {
                        setSpan(
                            CustomTypeFaceSpan("", regularFont, Color.BLACK),
                            0,
                            length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    })

                if (digital.isFeatureEnabled("FEATURE_WEATHER_STATION_CONNECT_FIELDS_ENABLED"))
                    menu.add(0, 4, 4, SpannableString(getString(R.string.weather__connect_fields)).apply {
                        setSpan(
                            CustomTypeFaceSpan("", regularFont, Color.BLACK),
                            0,
                            length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    })

                // The history settings item is added without any condition, so the menu always has
                // at least this one entry.
                menu.add(0, 5, 5, SpannableString(getString(R.string.settings__history_settings)).apply {
                    setSpan(
                        CustomTypeFaceSpan("", regularFont, Color.BLACK),
                        0,
                        length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                })

                // Set click listener
                setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        // The ids here must match the ids used in the menu.add calls above.
                        // Returning true marks every click as handled.
                        0 -> onChangeNameButtonClicked(station)
                        1 -> goToGPSActivity(station)
                        2 -> goToReplace(station)
                        3 -> goToSuspend(station)
                        4 -> goToConnectFields(station)
                        5 -> showChartSettings()
                    }
                    true
                }

                show()
            }
        // Logged every time the popup is opened, whether or not an item is chosen.
        AnalyticsService.instance.logEvent("WSSettings")
    }

    /**
     * Change Alias - for Weather Station
     */
    private fun onChangeNameButtonClicked(weatherStation: WeatherStation) {
        // autoDismiss is false, so the dialog stays open until a button closes it. Cancel
        // dismisses it directly, and the save closure gets this activity and the station.
        AnalyticsService.instance.logEvent("WSSName")

        DialogHelper.showCustomDialog(
            this,
            getString(R.string.settings__change_name),
            customViewRes = R.layout.custom_dialog_edittext,
            autoDismiss = false,
            positiveButton = CustomDialogButtonItem(
                getString(R.string.general__save),
                ContextCompat.getColor(this, R.color.primary),
                WeatherStationTabbedActivityOnChangeNameButtonClickedDialogClosure(
                    this,
                    weatherStation
                )
            ),
            negativeButton = CustomDialogButtonItem(
                getString(R.string.general__cancel),
                ContextCompat.getColor(this, R.color.md_grey_700)
            ) { it.dismiss() }
        )?.apply {
            // Prefills the text field with SettingsParser's alias for the station label. If the
            // custom view or the field is missing, this step is skipped.
            getCustomView()?.findViewById<EditText>(R.id.custom_dialog_edittext)?.apply {
                setText(SettingsParser().getWeatherStationAlias(weatherStation.label))
            }
        }
    }

    /**
     * Select which series to show for the chart
     */
    private fun showChartSettings() {
        // Same pattern as the rename dialog, with autoDismiss false and save and cancel handled by
        // separate closures.
        AnalyticsService.instance.logEvent("WSSHistorySettings")

        DialogHelper.showCustomDialog(
            this,
            getString(R.string.settings__history_settings),
            customViewRes = R.layout.custom_dialog_chart_settings,
            autoDismiss = false,
            positiveButton = CustomDialogButtonItem(
                getString(R.string.general__save),
                ContextCompat.getColor(this, R.color.weather_primary),
                WeatherStationTabbedActivityShowChartSettingsDialogClosure
            ),
            negativeButton = CustomDialogButtonItem(
                getString(R.string.general__cancel),
                ContextCompat.getColor(this, R.color.md_grey_700),
                WeatherStationTabbedActivityShowChartSettingsDialogClosure2
            )
        )?.apply {
            getCustomView()?.apply {
                // Each switch starts from its stored weather preference and gets its own change
                // listener. A switch missing from the layout is skipped through the safe call.
                findViewById<SwitchMaterial>(R.id.switch_spray_conditions)?.apply {
                    isChecked = Preferences.weather().isSprayConditionsEnabled()
                    setOnCheckedChangeListener(WeatherStationTabbedActivityShowChartSettingsClosure1x1x1)
                }
                findViewById<SwitchMaterial>(R.id.switch_wind_gust)?.apply {
                    isChecked = Preferences.weather().isWindGustEnabled()
                    setOnCheckedChangeListener(WeatherStationTabbedActivityShowChartSettingsClosure1x2x1)
                }
                findViewById<SwitchMaterial>(R.id.switch_comparison)?.apply {
                    isChecked = Preferences.weather().isComparisonEnabled()
                    setOnCheckedChangeListener(WeatherStationTabbedActivityShowChartSettingsClosure1x3x1)
                }
            }
        }
    }

    /**
     * Start GPSActivity, used to set weather station position
     */
    private fun goToGPSActivity(weatherStation: WeatherStation) {
        // Request code 100 is shared with connect fields. onActivityResult treats both the same
        // way and acts only on result code 203.
        AnalyticsService.instance.logEvent("WSSFixGPS")

        Intent(this, GPSActivity::class.java).apply {
            putExtra("DEVICE_LABEL_INTENT_KEY", weatherStation.label)
            startActivityForResult(this, 100)
        }
    }

    /**
     *  Start replace activity for weather station
     */
    private fun goToReplace(weatherStation: WeatherStation) {
        // Replace and suspend both use request code 301 and differ only in the wizard type extra.
        // They pass the station's id, label and claimedSince.
        AnalyticsService.instance.logEvent("WSSReplace")

        Intent(this, DeviceReplaceSuspendActivity::class.java).apply {
            putExtra("BUNDLE_DEVICE_ID_KEY", weatherStation.id)
            putExtra("BUNDLE_DEVICE_LABEL_KEY", weatherStation.label)
            putExtra("BUNDLE_DEVICE_CLAIMED_KEY", weatherStation.claimedSince)
            putExtra("BUNDLE_WIZARD_TYPE_KEY", REPLACE)
            startActivityForResult(this, 301)
        }
    }

    /**
     * Start suspend activity for weather station
     */
    private fun goToSuspend(weatherStation: WeatherStation) {
        AnalyticsService.instance.logEvent("WSSSuspend")

        Intent(this, DeviceReplaceSuspendActivity::class.java).apply {
            putExtra("BUNDLE_DEVICE_ID_KEY", weatherStation.id)
            putExtra("BUNDLE_DEVICE_LABEL_KEY", weatherStation.label)
            putExtra("BUNDLE_DEVICE_CLAIMED_KEY", weatherStation.claimedSince)
            putExtra("BUNDLE_WIZARD_TYPE_KEY", SUSPEND)
            startActivityForResult(this, 301)
        }
    }

    /**
     * Connect Fields
     */
    private fun goToConnectFields(weatherStation: WeatherStation) {
        AnalyticsService.instance.logEvent("WSSConnectFields")

        Intent(this, ConnectFieldsActivity::class.java).apply {
            putExtra("DEVICE_ID_INTENT_KEY", weatherStation.id)
            startActivityForResult(this, 100)
        }
    }

    /**
     * Any result for 301, whatever the result code, finishes this activity. For other requests,
     * only result code 203 causes a refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 301) {
            finish()
        } else {
            // The refresh happens only when the current child fragment of the nav host is an
            // AnalysisTabFragment. On the history tab, a 203 result does nothing here.
            if (resultCode == 203) {
                (supportFragmentManager.findFragmentById(R.id.nav_host_fragment))?.childFragmentManager?.apply {
                    (primaryNavigationFragment as? AnalysisTabFragment)?.fetch()
                }
            }
        }

        // Called in every case so that fragments and the base class still receive the result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Show an error dialog
     */
    private fun showErrorDialog() {
        // Give it some time before showing the dialog
        Handler().postDelayed(WeatherStationTabbedActivityShowErrorDialogClosure(this), 1000)
    }
}
