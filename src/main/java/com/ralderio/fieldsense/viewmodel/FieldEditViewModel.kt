/*
 * Edits a field's name and assigned weather station, then pushes the changes to the KanisaClient
 * service and stores the field locally. The choices come from items: a "none" label first,
 * followed by all stored stations, so a list position picks an entry directly. Name and device
 * stay in LiveData until getUpdatedField writes them into the field object.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.WeatherStationStore

import io.reactivex.Completable

class FieldEditViewModel(val context: Context, val field: Field): ViewModel() {
    val seasons: List<Season> = Preferences.kanisa().getSeasons()
    private val devices: List<WeatherStation> = WeatherStationStore.instance.allStations
    private val selectedDeviceData = MediatorLiveData<WeatherStation>()
    private val fieldNameData = MediatorLiveData<String>()
    private val kanisa = KanisaClient()
    /**
     * Index 0 is the label for no station; stations start at index 1.
     */
    val items: MutableList<Any> = mutableListOf(context.getString(R.string.general__none))

    fun getFieldName(): LiveData<String> = fieldNameData
    fun getSelectedDevice(): LiveData<WeatherStation> = selectedDeviceData

    init {
        // Set field that is currently being edited
        fieldNameData.postValue(field.getFieldName())
        val currentDevice = field.deviceId
        selectedDeviceData.postValue(devices.find { it.id == currentDevice })
        items.addAll(devices)
    }

    fun setName(name: String?) {
        if (name != null) fieldNameData.postValue(name)
        else fieldNameData.postValue("")
    }

    /**
     * With no station selected this returns 0, the none entry; a station not found in items gives
     * -1 from indexOf.
     */
    fun getSelectedPosition(): Int = if (selectedDeviceData.value != null) items.indexOf(selectedDeviceData.value!!) else 0
    /**
     * Choosing the none entry, or any item that is not a station, clears the selection.
     */
    fun setSelectedDevice(position: Int) {
        val selectedStation = items[position] as? WeatherStation
        if (selectedStation != null)
            selectedDeviceData.postValue(selectedStation)
        else
            selectedDeviceData.postValue(null)
    }

    /**
     * Changes the passed field in place, so the caller's object sees the edits.
     */
    fun getUpdatedField(): Field {
        field.name = fieldNameData.value
        field.deviceId = selectedDeviceData.value?.id
        return field
    }

    fun save(): Completable {
        val updatedField = getUpdatedField()
        // The three server updates run in order, each starting only after the previous one
        // completes. A null name falls back to the device id.
        return kanisa.updateFieldName(updatedField.fieldId, updatedField.name ?: updatedField.deviceId!!)
            .andThen(kanisa.updateFieldDevice(updatedField.fieldId, updatedField.deviceId))
            .andThen(kanisa.updateFieldSeason(updatedField.fieldId, updatedField.seasonId, updatedField.croptype, updatedField.sowing))
            .andThen(Completable.create { completable ->
                Preferences.kanisa().saveField(getUpdatedField())
                // Reached only after all three updates succeed; the field is saved locally after
                // re-reading the LiveData values at this point.
                completable.onComplete()
            })
    }
}
