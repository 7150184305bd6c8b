/*
 * Builds a WeatherHistoryViewModel from a device id and optional field id, whatever ViewModel
 * class is requested.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ralderio.fieldsense.weather.WeatherHistoryViewModel

class HistoryTabFragmentOnActivityCreatedInlinedViewModelFactoryClosure(private val deviceId: String?,
                                                                        private val fieldId: Long?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(aClass: Class<T>): T {
        // deviceId must be non-null when create runs, otherwise !! throws NullPointerException.
        return WeatherHistoryViewModel(deviceId!!, fieldId) as T
    }
}
