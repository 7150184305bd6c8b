/*
 * RxJava error consumer that logs each throwable with Timber and does nothing else.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object ReplaceViewModelGetDevicesClosure2 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.e(e)
    }
}
