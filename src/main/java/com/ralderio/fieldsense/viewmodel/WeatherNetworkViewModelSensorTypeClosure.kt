package com.ralderio.fieldsense.viewmodel

import androidx.arch.core.util.Function

import com.ralderio.fieldsense.model.weather.NetworkSensorType

// Maps a selected index to its network sensor type.
internal object WeatherNetworkViewModelSensorTypeClosure : Function<Int, NetworkSensorType> {
    /**
     * The index must be a valid position in WeatherNetworkViewModel.sensors.
     */
    override fun apply(integer: Int): NetworkSensorType {
        return WeatherNetworkViewModel.sensors[integer]
    }
}
