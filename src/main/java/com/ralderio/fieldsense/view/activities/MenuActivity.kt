/*
 * Shows the main menu and reacts to the feature set held by MenuViewModel. Each features emission
 * rebuilds or updates the menu buttons, may jump straight into the weather screen and toggles the
 * chat button; loading emissions spin the buttons and refresh them once loading ends. Button views
 * are created once and then only re-enabled or disabled from the stored auth features. Settings is
 * started for a result, so a language change there refreshes the menu and result code 100 closes
 * it.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.enums.FeatureType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.service.WhatsNewService
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.MenuButton
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.factories.MenuButtonsFactory
import com.ralderio.fieldsense.viewmodel.MenuViewModel
import com.zoho.commons.Color as zColor
import com.zoho.livechat.android.ZohoLiveChat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class MenuActivity : BaseActivity() {

    /**
     * Menu buttons stay null until the first refreshView; weatherButton doubles as the marker that
     * all four have been built.
     */
    private var vrmButton: MenuButton? = null
    private var weatherButton: MenuButton? = null
    private var accountButton: MenuButton? = null
    private var scoutingButton: MenuButton? = null
    private lateinit var viewModel: MenuViewModel
    /**
     * Restored from saved state so that the features value LiveData re-delivers after recreation
     * does not trigger the weather auto-navigation a second time.
     */
    private var featuresHandled = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        featuresHandled = savedInstanceState?.getBoolean("featuresHandled", false) ?: false

        this.viewModel = ViewModelProviders.of(this).get(MenuViewModel::class.java)

        this.viewModel.getFeatures().observe(this@MenuActivity, Observer {
            refreshView()
            // Only the first emission after a restore is skipped; resetting the flag means any
            // later emission navigates again.
            if (!featuresHandled) goToWeatherStationsIfPossible()
            featuresHandled = false
            showZohoChat()
        })

        // A true value spins the buttons; a false value also rebuilds their enabled states, since
        // features may have changed during loading.
        this.viewModel.isLoading().observe(this@MenuActivity, Observer {
            setLoading(it)
            if (!it) {
                refreshView()
            }
        })

        setupConstraintLayout()
        setupZohoSales()
        setupUI()

        WhatsNewService.instance.requestNews { news ->
            WhatsNewService.instance.presentWhatsNew(this, news) { }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hide the fullscreen background view
        findViewById<ImageView>(R.id.menu_fullscreen_color_view).visibility = View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // True only if features had already arrived, e.g. before a rotation, so the cached value
        // delivered after recreation is treated as handled.
        outState.putBoolean("featuresHandled", viewModel.getFeatures().value != null)
    }

    private fun setupUI() {
        findViewById<ImageButton>(R.id.settings_button).setOnClickListener {
            AnalyticsService.instance.logEvent("MMSettings")
            // Request code 102 is not checked on return; onActivityResult acts on the result code
            // alone.
            startActivityForResult(Intent(this, SettingsActivity::class.java), 102)
        }
    }

    private fun refreshView() {
        setupMenuButtons()
        setupImpersonateUserButton()
    }

    /**
     * With the legacy weather feature the weather screen opens directly; without it the user is
     * only asked for location services, with a toast on failure, and for GPS permission.
     */
    private fun goToWeatherStationsIfPossible() {
        if (Preferences.auth().hasFeature(FeatureType.LEGACY_WEATHER)) {
            AnalyticsService.instance.logEvent("MMWeather")
            startActivity(Intent(this, WeatherActivity::class.java))
        }
        else {
            Permissions.requestLocationServices(this) {
                Toast.makeText(this, getString(R.string.error__location_error_message), Toast.LENGTH_LONG).show()
            }
            Permissions.requestGPSPermissions(this)
        }
    }

    /**
     * Null-safe so calls before setupMenuButtons has run are ignored; the account button is never
     * put in a loading state.
     */
    private fun setLoading(loading: Boolean) {
        weatherButton?.setLoading(loading)
        vrmButton?.setLoading(loading)
        scoutingButton?.setLoading(loading)
    }

    private fun setupImpersonateUserButton() {
        // The comparison is case-sensitive, so an email with the suffix in other casing hides the
        // button.
        if (Preferences.auth().email.endsWith("@staff.example", ignoreCase = false)) {
            findViewById<ImageButton>(R.id.impersonate_user_button).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.impersonate_user_button).setOnClickListener {
                // The impersonation call runs on the io scheduler and reports back on the main
                // thread; success does nothing here and errors are only logged.
                DialogHelper.showImpersonateUserDialog(this) { email, password, amsl ->
                    viewModel.impersonateUser(email, password, amsl)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ }, {
                                Timber.e(it)
                            })
                }
            }
        }
        else {
            findViewById<ImageButton>(R.id.impersonate_user_button).visibility = View.GONE
        }
    }

    /**
     * Hide top image and push the guidelines around if in landscape mode
     */
    private fun setupConstraintLayout() {
        // Let the window extend beyond the screen
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // isLandscape also returns false when immersive layouts are disabled by resource, so this
        // branch needs both conditions.
        if(isLandscape()) {
            findViewById<ImageView>(R.id.menu_logo_image_view).visibility = View.GONE
            findViewById<TextView>(R.id.menuBrandText).visibility = View.GONE

            // Moves guideline4 to 20% of the layout and guideline7 to 100 px from its end, taking
            // the space freed by the hidden logo and brand text.
            findViewById<Guideline>(R.id.guideline4).setGuidelinePercent(0.2f)
            findViewById<Guideline>(R.id.guideline7).setGuidelineEnd(100)
        }
    }

    private fun setupZohoSales() {
        // Both theme slots get the same RGB value.
        ZohoLiveChat.Chat.setThemeColor("colorPrimary", zColor(33, 150, 243))
        ZohoLiveChat.Chat.setThemeColor("colorPrimaryDark", zColor(33, 150, 243))
        ZohoLiveChat.FAQ.setVisibility(false)

        findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.chat_button).setOnClickListener {
            ZohoLiveChat.Chat.open()
        }
    }

    private fun showZohoChat() {
        if (Preferences.auth().hasFeature(FeatureType.ZOHO_CHAT)) {
            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.chat_button).visibility = View.VISIBLE
        }
        else {
            findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.chat_button).visibility = View.GONE
        }
    }

    /**
     * The holder is cleared and filled only once, in the order weather, scouting, VRM, account;
     * later calls skip to the enable step.
     */
    private fun setupMenuButtons() {
        if (this.weatherButton == null) {
            val factory = MenuButtonsFactory()

            // Remove all buttons from the holder
            findViewById<LinearLayout>(R.id.menu_button_holder).removeAllViews()

            weatherButton = factory.getWeatherButton(this)
            findViewById<LinearLayout>(R.id.menu_button_holder).addView(weatherButton)

            scoutingButton = factory.getScoutingButton(this)
            findViewById<LinearLayout>(R.id.menu_button_holder).addView(scoutingButton)

            vrmButton = factory.getVRMButton(this)
            findViewById<LinearLayout>(R.id.menu_button_holder).addView(vrmButton)

            accountButton = factory.getAccountButton(this)
            findViewById<LinearLayout>(R.id.menu_button_holder).addView(accountButton)
        }

        weatherButton?.setFeatureEnabled(Preferences.auth().hasFeature(FeatureType.LEGACY_WEATHER))

        val canSeeSatellite = Preferences.auth().hasFeature(FeatureType.LEGACY_SATELLITE)
        // One satellite feature flag controls both the scouting and VRM buttons.
        scoutingButton?.setFeatureEnabled(canSeeSatellite)
        vrmButton?.setFeatureEnabled(canSeeSatellite)

        // The account button is always enabled, whatever the features.
        accountButton?.setFeatureEnabled(true)
    }

    private fun isLandscape(): Boolean {
        if(!resources.getBoolean(R.bool.allowImmersive)) {
            return false
        }

        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked, so any child returning 100 closes the menu and 102,
        // e.g. SettingsActivity after a language change, refreshes the buttons.
        if (resultCode == 100) {
            finish()
        }
        else if (resultCode == 102) {
            refreshView()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
