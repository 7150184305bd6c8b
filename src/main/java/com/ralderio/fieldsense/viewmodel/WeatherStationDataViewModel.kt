/*
 * Holds a selected weather station, which can be replaced at any time, next to a fixed list of
 * stations.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.model.realm.WeatherStation

class WeatherStationDataViewModel(
        var weatherStation: WeatherStation,
        val weatherStations: List<WeatherStation>
) : ViewModel()
