/*
 * Keeps a working copy of a weather station list that the user reorders. It compares that copy
 * with the original order to decide whether saving is enabled. On save, it writes the final order
 * of station ids to weather preferences, and every move re-checks the save state.
 */
package com.ralderio.fieldsense.viewmodel

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences

class ReorderViewModel(activity: Activity,
                       private val weatherStations: List<WeatherStation>) : ViewModel() {

    private val appContext = activity.applicationContext
    private var items: MutableList<WeatherStation> = weatherStations.toMutableList()
    private val isSavedEnabled = MutableLiveData(false)

    // LiveData accessors

    fun isSavedEnabled() = isSavedEnabled

    // Public interface

    fun getTitle(): String {
        return appContext.getString(R.string.reorder__weather_station_title)
    }

    fun getItems(): List<WeatherStation> {
        return items
    }

    fun moveItem(from: Int, to: Int) {
        // The item is removed and then inserted at to. For example, moving [A,B,C] from 0 to 2
        // gives [B,C] after the removal and [B,C,A] after the insertion.
        val item = items[from]
        items.removeAt(from)
        items.add(to, item)
        enableSave()
    }

    fun enableSave() {
        var isEnabled = false

        // Check if there is any movement
        for (i in items.indices) {
            val first = items[i]
            val second = weatherStations[i]

            if (first.id != second.id) {
                isEnabled = true
                break
            }
        }

        isSavedEnabled.postValue(isEnabled)
    }

    fun save() {
        val ids = mutableListOf<String>()
        for (stations in items) {
            ids.add(stations.id)
        }

        Preferences.weather().saveSortOrder(ids)
    }
}
