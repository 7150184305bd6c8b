/*
 * Completion action that logs a debug message through Timber once the sync completes.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import io.reactivex.functions.Action
import timber.log.Timber

internal object WeatherFieldsViewModelSyncDataClosure3 : Action {
    override fun run() {
        Timber.d("Sync completed.")
    }
}
