/*
 * Callback that folds one fetched history result into a shared emptiness flag and then leaves the
 * dispatch group it shares with other callbacks.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.utils.DispatchGroup
import java.util.concurrent.atomic.AtomicReference

internal class AnalysisTabViewModelFetchDataClosure(
    val isEmpty: AtomicReference<Boolean?>,
    val group: DispatchGroup
) : (WeatherHistoryData?) -> Unit {
    override fun invoke(data: WeatherHistoryData?) {
        data?.let {
            // Only a flag that is still true can change, so once any result has values it stays
            // false; null data or a null flag leave it unchanged.
            if (isEmpty.get() == true) {
                isEmpty.set(it.values.isEmpty())
            }
        }
        // Called on every invocation, null data included, so each call leaves the group once.
        group.leave()
    }
}
