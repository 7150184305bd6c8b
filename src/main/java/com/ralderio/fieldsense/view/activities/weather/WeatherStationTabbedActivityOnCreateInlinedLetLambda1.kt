/*
 * Builds a WeatherStationDataViewModel from one station and a list of stations, acting as the
 * view-model factory for the weather station activity.
 */
package com.ralderio.fieldsense.view.activities.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.viewmodel.WeatherStationDataViewModel

class WeatherStationTabbedActivityOnCreateInlinedLetLambda1(private val device: WeatherStation,
                                                             private val devices: List<WeatherStation>,
                                                             private val activity: WeatherStationTabbedActivity) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(aClass: Class<T>): T {
        val viewModel = WeatherStationDataViewModel(device, devices)
        // The cast is unchecked. Whatever class is asked for, each call returns a new
        // WeatherStationDataViewModel, so asking this factory for any other type fails later.
        return viewModel as T
    }
}
