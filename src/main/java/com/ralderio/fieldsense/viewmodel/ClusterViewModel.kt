/*
 * Loads the fields shown on the cluster map and holds flags for whether fields and clusters are
 * shown. Construction starts syncData, which runs three loads one after another off the main
 * thread and then publishes the field list through the fields LiveData. tappedField matches the
 * polygons held by fieldPolygonDrawer against that published list, so it can only find a field
 * once a sync has posted one.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.logic.fields.FieldPolygonDrawer
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.AllocationStore
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.utils.PolygonUtils
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.google.android.gms.maps.model.LatLng

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class ClusterViewModel(val activity: BaseActivity, val state: ClusterViewModelState): ViewModel() {
    private val disposables = CompositeDisposable()
    private val fields = MutableLiveData<List<Field>>()

    private val isLoading = MutableLiveData<Boolean>().default(false)

    private val shouldShowFields = MutableLiveData<Boolean>().default(false)
    private var shouldDisplayClustersAndFields = MutableLiveData<Boolean>().default(true)
    val fieldPolygonDrawer = FieldPolygonDrawer()


    init {
        syncData()
    }

    fun getFields(): LiveData<List<Field>> = fields

    fun syncData() {
        // A new sync is skipped while loading is flagged; the flag is raised in doOnSubscribe and
        // lowered in both result callbacks.
        if(!isLoading.value!!) {
            // defer builds each later step only after the previous one completes, so dates load
            // first, then allocation tables, then fields; the work runs on a new thread and the
            // results arrive on the main thread.
            disposables.add(KanisaClient().getDates().andThen(
                Completable.defer { AllocationStore.getInstance().getAllocationTables_2() }
            ).andThen(
                Completable.defer { FieldStore.instance.fetchFields(false) }
            ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .doOnSubscribe {
                setLoading(true)
            }.subscribe({
                fields.postValue(FieldStore.instance.fields)
                setLoading(false)
            }, {
                // A failure anywhere in the chain posts an empty list for the map and logs the
                // error.
                fields.postValue(emptyList())
                setLoading(false)
                Timber.e(it)
            }))
        }
    }

    fun isLoading(): LiveData<Boolean> = isLoading
    fun setLoading(newState: Boolean) = isLoading.postValue(newState)

    fun shouldShowFields(): LiveData<Boolean> = shouldShowFields
    fun setShouldShowFields(show: Boolean) {
        // Requests are ignored while clusters and fields are hidden, and a value equal to the
        // current one is not posted again.
        if(shouldDisplayClustersAndFields.value!!) {
            if (shouldShowFields.value!! != show) {
                shouldShowFields.postValue(show)
            }
        }
    }

    fun shouldDisplayClustersAndFields(): LiveData<Boolean> = shouldDisplayClustersAndFields
    fun setShouldDisplayClustersAndFields(display: Boolean) {
        if (shouldDisplayClustersAndFields.value!! != display) {
            shouldDisplayClustersAndFields.postValue(display)
        }
    }

    // Only the first polygon containing the tapped point is considered
    fun tappedField(latLng: LatLng): Field? {
        // Polygons are checked in drawer order, and a field matches when the polygon's tag is a
        // Long equal to its fieldId.
        for (polygon in fieldPolygonDrawer.fieldPolygons) {
            if(PolygonUtils.doesLatLngsContainCoordinate(polygon.points, latLng)) {
                fields.value!!.forEach {
                    (polygon.tag as? Long)?.let { fieldId ->
                        if (it.fieldId == fieldId) return it
                    }
                }
                // A containing polygon with no matching field ends the search with null, without
                // trying later polygons.
                return null
            }
        }
        return null
    }
}
