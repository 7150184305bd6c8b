/*
 * A (Boolean) -> Unit singleton that logs the WHChartZoom analytics event when given true and does
 * nothing when given false.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.repository.service.AnalyticsService

internal object HistoryTabFragmentRefreshChartsClosure1x2x1 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        if (value) {
            AnalyticsService.instance.logEvent("WHChartZoom")
        }
    }
}
