/*
 * Builds the four main-menu cards for MenuActivity, each with the same MenuButton.Builder chain.
 * Every with-call takes a pair of values: the first is the card's coloured, opaque (alpha 1.0),
 * raised (elevation 8) look, and the second is grey, dimmed (alpha 0.6) and flat (elevation 0).
 * For three cards, the second description is the shared feature-disabled text. Each click first
 * calls FsAnimationUtils.animateViewToFill to fill the activity's full-screen colour view with the
 * card's primary colour. The logging and navigation live in the block handed to that helper rather
 * than in the click listener itself.
 */
package com.ralderio.fieldsense.view.factories

import android.content.Intent
import android.widget.ImageView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.view.MenuButton
import com.ralderio.fieldsense.view.activities.AccountActivity
import com.ralderio.fieldsense.view.activities.AllocationActivity
import com.ralderio.fieldsense.view.activities.MenuActivity
import com.ralderio.fieldsense.view.activities.ScoutingActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.utils.FsAnimationUtils

class MenuButtonsFactory {

    /**
     * Weather card: its header is the same in both looks, and the fill colour matches its first
     * primary colour, weather_primary.
     */
    fun getWeatherButton(activity: MenuActivity): MenuButton {
        return MenuButton.Builder(activity)
            .withPrimaryColor(R.color.weather_primary, R.color.md_grey_500)
            .withBackgroundColor(R.color.white, R.color.md_grey_200)
            .withCardAlpha(1.0f, 0.6f)
            .withCardElevation(8.0f, 0.0f)
            .withFabIcon(R.drawable.cloud_sun_anim, R.drawable.cloud_sun_anim)
            .withHeader(R.string.menu__weather_title, R.string.menu__weather_title)
            .withDescription(
                R.string.menu__weather_stations_description,
                R.string.menu__feature_disabled
            )
            .withClickListener { view ->
                FsAnimationUtils.animateViewToFill(
                    activity,
                    view,
                    activity.findViewById<ImageView>(R.id.menu_fullscreen_color_view),
                    R.color.weather_primary
                ) {
                    // Logging sits inside the animation block, so a click is recorded through the
                    // same path that opens the screen.
                    AnalyticsService.instance.logEvent("MMWeather")

                    activity.startActivity(Intent(activity, WeatherActivity::class.java))
                    // Passing 0, 0 turns off the system window transition, which leaves the colour
                    // fill as the only visible change between screens.
                    activity.overridePendingTransition(0, 0)
                }
            }
            .create()
    }

    /**
     * Variable-rate map card, built like the weather card; it fills with vrm_primary and opens
     * AllocationActivity.
     */
    fun getVRMButton(activity: MenuActivity): MenuButton {
        return MenuButton.Builder(activity)
            .withPrimaryColor(R.color.vrm_primary, R.color.md_grey_500)
            .withBackgroundColor(R.color.white, R.color.md_grey_200)
            .withCardAlpha(1.0f, 0.6f)
            .withCardElevation(8.0f, 0.0f)
            .withFabIcon(R.drawable.vrm_anim, R.drawable.vrm_anim)
            .withHeader(R.string.menu__variable_rate_maps, R.string.menu__variable_rate_maps)
            .withDescription(
                R.string.menu__variable_rate_maps_description,
                R.string.menu__feature_disabled
            )
            .withClickListener { view ->
                FsAnimationUtils.animateViewToFill(
                    activity,
                    view,
                    activity.findViewById<ImageView>(R.id.menu_fullscreen_color_view),
                    R.color.vrm_primary
                ) {
                    // Each card logs its own event name, which separates menu choices in
                    // analytics.
                    AnalyticsService.instance.logEvent("MMVRM")

                    activity.startActivity(Intent(activity, AllocationActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                }
            }
            .create()
    }

    /**
     * Scouting card, same pattern; it fills with scouting_primary and opens ScoutingActivity.
     */
    fun getScoutingButton(activity: MenuActivity): MenuButton {
        return MenuButton.Builder(activity)
            .withPrimaryColor(R.color.scouting_primary, R.color.md_grey_500)
            .withBackgroundColor(R.color.white, R.color.md_grey_200)
            .withCardAlpha(1.0f, 0.6f)
            .withCardElevation(8.0f, 0.0f)
            .withFabIcon(R.drawable.ic_layers, R.drawable.ic_layers)
            .withHeader(R.string.menu__scouting, R.string.menu__scouting)
            .withDescription(R.string.menu__scouting_description, R.string.menu__feature_disabled)
            .withClickListener { view ->
                FsAnimationUtils.animateViewToFill(
                    activity,
                    view,
                    activity.findViewById<ImageView>(R.id.menu_fullscreen_color_view),
                    R.color.scouting_primary
                ) {
                    AnalyticsService.instance.logEvent("MMScouting")

                    activity.startActivity(Intent(activity, ScoutingActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                }
            }
            .create()
    }

    /**
     * Account card: it uses the same description in both looks, so it never shows the
     * feature-disabled text. Its colour is md_green_500 rather than a feature colour.
     */
    fun getAccountButton(activity: MenuActivity): MenuButton {
        return MenuButton.Builder(activity)
            .withPrimaryColor(R.color.md_green_500, R.color.md_grey_500)
            .withBackgroundColor(R.color.white, R.color.md_grey_200)
            .withCardAlpha(1.0f, 0.6f)
            .withCardElevation(8.0f, 0.0f)
            .withFabIcon(R.drawable.settings, R.drawable.settings)
            .withHeader(R.string.menu__account_settings, R.string.menu__account_settings)
            .withDescription(
                R.string.menu__account_settings_description,
                R.string.menu__account_settings_description
            )
            .withClickListener { view ->
                FsAnimationUtils.animateViewToFill(
                    activity,
                    view,
                    activity.findViewById<ImageView>(R.id.menu_fullscreen_color_view),
                    R.color.md_green_500
                ) {
                    AnalyticsService.instance.logEvent("MMAccount")
                    // Unlike the other cards, this one starts AccountActivity for a result. The
                    // result comes back to MenuActivity's onActivityResult tagged with request
                    // code 100.
                    activity.startActivityForResult(
                        Intent(activity, AccountActivity::class.java),
                        100
                    )
                    // The transition is suppressed here as well, after the activity is started,
                    // just as in the other three cards.
                    activity.overridePendingTransition(0, 0)
                }
            }
            .create()
    }
}
