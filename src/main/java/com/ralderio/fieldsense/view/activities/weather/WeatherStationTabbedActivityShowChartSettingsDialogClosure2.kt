/*
 * Cancels the chart settings dialog: logs WHSCancel and dismisses it without reading any switch,
 * so the stored preferences stay unchanged.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.repository.service.AnalyticsService

object WeatherStationTabbedActivityShowChartSettingsDialogClosure2 : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) {
        AnalyticsService.instance.logEvent("WHSCancel")
        dialog.dismiss()
    }
}
