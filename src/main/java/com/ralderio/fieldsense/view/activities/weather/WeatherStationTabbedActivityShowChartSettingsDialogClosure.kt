/*
 * Confirms the chart settings dialog by reading three switches from its custom view and saving
 * each checked state to the weather preferences. After the saves, it logs a WHSSave event and
 * closes the dialog. Each switch is looked up and saved on its own, so a missing switch skips only
 * its own preference while the others are still written.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.google.android.material.switchmaterial.SwitchMaterial

object WeatherStationTabbedActivityShowChartSettingsDialogClosure : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        val sprayConditionSwitch = dialog.getCustomView().findViewById<SwitchMaterial>(
            R.id.switch_spray_conditions)
        // The preference takes whatever state the switch has when the dialog is confirmed;
        // toggling alone writes nothing.
        if (sprayConditionSwitch != null) {
            Preferences.weather().saveIsSprayConditionsEnabled(sprayConditionSwitch.isChecked)
        }

        val windGustSwitch = dialog.getCustomView().findViewById<SwitchMaterial>(
            R.id.switch_wind_gust)
        if (windGustSwitch != null) {
            Preferences.weather().saveIsWindGustEnabled(windGustSwitch.isChecked)
        }

        val comparisonSwitch = dialog.getCustomView().findViewById<SwitchMaterial>(
            R.id.switch_comparison)
        if (comparisonSwitch != null) {
            Preferences.weather().saveIsComparisonEnabled(comparisonSwitch.isChecked)
        }

        // Logged and dismissed after the saves, whether all three switches were found or none.
        AnalyticsService.instance.logEvent("WHSSave")
        dialog.dismiss()
    }
}
