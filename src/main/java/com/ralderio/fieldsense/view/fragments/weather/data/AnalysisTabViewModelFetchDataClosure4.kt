/*
 * Callback that ignores its Boolean argument and only calls leave on the held dispatch group.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.utils.DispatchGroup

internal class AnalysisTabViewModelFetchDataClosure4(val group: DispatchGroup) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        group.leave()
    }
}
