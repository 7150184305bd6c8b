/*
 * Error consumer that logs any received Throwable through Timber at error level.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object WeatherFieldsViewModelClosure2 : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.e(error)
    }
}
