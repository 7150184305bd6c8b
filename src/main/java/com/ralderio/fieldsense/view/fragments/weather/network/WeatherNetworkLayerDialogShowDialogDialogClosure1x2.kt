/*
 * A function object, usable as a (MaterialDialog) -> Unit callback, that ignores its dialog and
 * logs the WNLCancel analytics event.
 */
package com.ralderio.fieldsense.view.fragments.weather.network

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.repository.service.AnalyticsService

object WeatherNetworkLayerDialogShowDialogDialogClosure1x2: ((MaterialDialog) -> Unit) {
    override fun invoke(it: MaterialDialog) {
        AnalyticsService.instance.logEvent("WNLCancel");
    }
}
