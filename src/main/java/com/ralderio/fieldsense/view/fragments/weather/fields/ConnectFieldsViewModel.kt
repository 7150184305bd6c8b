/*
 * Backs a screen that links fields to one weather station. The constructor subscribes to the
 * shared field store and copies its list into fields. It also seeds the selection map with every
 * field whose deviceId matches the station's id. A forced field fetch runs at the same time, and
 * when it ends, with or without error, synced becomes true. Selection is keyed by fieldId, toggled
 * through fieldClicked, and read by the title, save-state and connect members. Subscriptions are
 * dropped in onCleared.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.viewmodel.default_
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ConnectFieldsViewModel(
    val context: Context,
    val weatherStation: WeatherStation
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    val fields = MutableLiveData<List<Field>>()
    val synced = MutableLiveData<Boolean>()
    /**
     * Keyed by fieldId; fieldClicked mutates this same map instance and then re-posts it.
     */
    private var selectedFields = MutableLiveData<MutableMap<Long, Field>>().default_(mutableMapOf())

    init {
        disposables.add(FieldStore.instance.fieldsObservable.subscribe { repositoryFields ->
            fields.postValue(repositoryFields)
            // The selection is rebuilt from stored links on every store emission, so any toggles
            // made through fieldClicked are replaced whenever the store emits again.
            val determinedFields = mutableMapOf<Long, Field>()
            for (field in repositoryFields) {
                if (field.deviceId == weatherStation.id) {
                    determinedFields[field.fieldId] = field
                }
            }
            this.selectedFields.postValue(determinedFields)
        })
        // Errors are only logged and still post synced as true, so the screen stops waiting either
        // way.
        disposables.add(syncFields().subscribeOn(Schedulers.io()).subscribe({ synced.postValue(true) }, { Timber.e(it); synced.postValue(true) }))
    }

    private fun syncFields(): Completable {
        // Bridges the store fetch into a Completable; the fetch's own result is observed on the
        // main thread before it completes or fails the emitter.
        return Completable.create { emitter ->
            FieldStore.instance.fetchFields(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    emitter.onComplete()
                }, {
                    emitter.onError(it)
                })
        }
    }

    fun getFieldsList() = fields.value ?: emptyList()

    val title: String
        get() = weatherStation.getDeviceName()

    val subTitle: String
        get() = context.getString(R.string.fields_add__connect_fields_subtitle)

    val messageTitle: String
        get() = context.getString(R.string.fields_add__fields_connected_formatted, selectedFields.value!!.size)
    val isSaveEnabled: Boolean
        get() = selectedFields.value!!.isNotEmpty()

    val messageHelpText: String
        get() = context.getString(R.string.fields_add__connect_fields_help_message)

    val weatherStationLocation: LatLng?
        get() = weatherStation.getLatLngForStation()

    fun connect(): Completable {
        return KanisaClient().connectFieldsToDevice(weatherStation, selectedFields.value!!.values.toList())
    }

     fun getLastKnownLocation(context: Context?, completion: (Location) -> Unit) {
        // Does nothing without a context or GPS permission, and skips completion when no last
        // location is available.
        if (context != null && Permissions.canUseGps(context)) {
            fusedLocationClient.lastLocation
                .addOnSuccessListener { it?.let(completion) }
        }
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun getSelectedFields(): LiveData<MutableMap<Long, Field>> {
        return this.selectedFields
    }

    // Toggles the field's selection; returns true when it became selected.
    fun fieldClicked(field: Field): Boolean {
        // Toggles by the result of remove, which is null only when the id was absent. Clicking
        // field 7 once adds it and returns true; clicking it again removes it and returns false.
        // With no map yet, the call returns false and changes nothing.
        val dict = this.selectedFields.value ?: return false
        return if (dict.remove(field.fieldId) == null){
            dict[field.fieldId] = field
            this.selectedFields.postValue(dict)
            true
        } else {
            this.selectedFields.postValue(dict)
            false
        }
    }
}
