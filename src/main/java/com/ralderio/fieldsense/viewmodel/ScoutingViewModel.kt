/*
 * Holds the scouting screen's state as LiveData, fed by preference observables for features, the
 * current date, the date list and the image type, all subscribed in init. The current date only
 * changes by writing it to the image preferences. The new value comes back through the date
 * observable, which recomputes hasNext and hasPrevious against the date list and starts a fetch of
 * image bundles for that date. syncData requests dates, fields and notes one after another, then
 * publishes fields and the cached notes. All subscriptions but the bundle request share one
 * CompositeDisposable, which onCleared releases.
 */
package com.ralderio.fieldsense.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.ralderio.fieldsense.model.enums.Feature
import com.ralderio.fieldsense.model.enums.MapLayers
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.ImageBundle
import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.FieldStore

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlin.math.max
import kotlin.math.min

import org.joda.time.DateTime

class ScoutingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Collects the preference and sync subscriptions so onCleared can release them together.
     */
    private val disposables = CompositeDisposable()
    private val features = MediatorLiveData<List<Feature>>()
    private val isLoading = MutableLiveData<Boolean>().default(false)
    private val date = MutableLiveData<String>()
    private val dates = MutableLiveData<List<String>>()
    private val imageType = MutableLiveData<MapLayers.TYPE>()
    private val fields = MutableLiveData<List<Field>>()
    private val notes = MutableLiveData<List<Note>>()
    private val showNotes = MutableLiveData<Boolean>().default(true)
    private val hasNext = MediatorLiveData<Boolean>()
    private val hasPrevious = MediatorLiveData<Boolean>()
    private val imageBundles = MediatorLiveData<List<ImageBundle>>()
    private val shouldShowFields = MutableLiveData<Boolean>().default(false)
    /**
     * Holds only the most recent image bundle request, which is disposed and replaced on each date
     * change.
     */
    private var imageBundleDisposable: Disposable? = null

    init {
        // True when a date follows the selected one. For example, with dates [a, b, c], date b
        // gives index 1 and 2 < 3, so true, while c gives 3 < 3, so false. A date missing from the
        // list gives index -1, so the flag is true whenever the list is non-empty.
        hasNext.addSource(date, { dateString ->
            dates.value?.let {
                hasNext.postValue(it.indexOf(dateString) + 1 < it.size)
            }
        })

        // Registered on both sources so the flag updates whichever of date or dates arrives last;
        // each source does nothing until the other has a value.
        hasNext.addSource(dates, { dateList ->
            date.value?.let {
                hasNext.postValue(dateList.indexOf(it) + 1 < dateList.size)
            }
        })

        // True when the selected date has index 1 or more; a date missing from the list gives -1 -
        // 1 = -2, so false.
        hasPrevious.addSource(date, { dateString ->
            dates.value?.let {
                hasPrevious.postValue(it.indexOf(dateString) - 1 >= 0)
            }
        })

        hasPrevious.addSource(dates, { dateList ->
            date.value?.let {
                hasPrevious.postValue(dateList.indexOf(it) - 1 >= 0)
            }
        })

        // Every date change, including the first value from preferences, reloads bundles.
        imageBundles.addSource(date) {
            fetchImageBundles()
        }

        disposables.add(Preferences.auth().getFeaturesObservable().subscribe {
            features.postValue(it)
        })

        disposables.add(Preferences.images().getCurrentDateObservable().subscribe {
            date.postValue(it)
        })

        disposables.add(Preferences.images().getDatesObservable().subscribe {
            dates.postValue(it)
        })

        disposables.add(Preferences.images().getImageTypeObservable().subscribe {
            imageType.postValue(it)
        })

        syncData(false)
    }

    /**
     * Stops preference updates and any pending bundle request so nothing more is posted after the
     * model is cleared.
     */
    override fun onCleared() {
        disposables.clear()
        imageBundleDisposable?.dispose()
        super.onCleared()
    }

    fun getFeatures() = features as LiveData<List<Feature>>

    fun isLoading() = isLoading as LiveData<Boolean>

    fun setLoading(newState: Boolean) {
        isLoading.postValue(newState)
    }

    fun getCurrentDate() = date

    fun getHasNext() = hasNext as LiveData<Boolean>
    fun shouldShowFields() = shouldShowFields as LiveData<Boolean>

    fun setShouldShowFields(show: Boolean) {
        // Posts only when the value actually changes.
        if (shouldShowFields.value!! != show){
            shouldShowFields.postValue(show)
        }
    }


    fun getHasPrevious() = hasPrevious  as LiveData<Boolean>

    /**
     * Writes to preferences rather than to date directly, and the date observable delivers the new
     * value back. The index is clamped at the last entry, and a date not in the list (index -1)
     * moves to the first entry.
     */
    fun incrementDate() {
        dates.value?.let { dates ->
            date.value?.let { selectedDate ->
                if (dates.isNotEmpty()) {
                    val newDate = dates[min(dates.indexOf(selectedDate) + 1, dates.size - 1)]
                    Preferences.images().setCurrentDate(newDate)
                }
            }
        }
    }

    /**
     * Converts each date string with DateTime.parse, which reads ISO 8601 text, into a Calendar;
     * returns an empty array before any dates arrive.
     */
    fun getSelectableDays(): Array<Calendar> {
        return dates.value?.map {
            Calendar.getInstance().also { calendar ->
                calendar.time = DateTime.parse(it).toDate()
            }
        }?.toTypedArray() ?: emptyArray()
    }

    fun decrementDate() {
        dates.value?.let { dates ->
            date.value?.let { selectedDate ->
                if (dates.isNotEmpty()) {
                    // Clamped at index 0, so a missing date (-1 - 1 = -2) also lands on the first
                    // entry.
                    val newDate = dates[max(dates.indexOf(selectedDate) - 1, 0)]
                    Preferences.images().setCurrentDate(newDate)
                }
            }
        }
    }

    fun setDate(date: String) {
        Preferences.images().setCurrentDate(date)
    }

    fun getImageType() = imageType
    fun getImageBundles() = imageBundles

    fun getShowNotes() = showNotes
    fun getNotes() = notes as LiveData<List<Note>>

    private fun fetchImageBundles() {
        // Captures the date at request time so the response can be checked against it.
        val date = this.date.value ?: return

        if (!date.isNullOrEmpty() && date.isNotBlank()) {
            // Cancels the previous request so a slower response for an older date cannot overwrite
            // a newer one.
            imageBundleDisposable?.dispose()
            imageBundleDisposable = null

            imageBundleDisposable = KanisaClient().getImageBundlesForDate(date)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter {
                        //Don't publish if empty
                        it.isNotEmpty()
                    }
                    .map {
                        //Strip keys
                        it.values
                    }
                    .subscribe({
                        //The bundle date must match the date currently selected by the user
                        it.firstOrNull()?.let {bundle ->
                            if (bundle.getDate() == date) {
                                // Only the first bundle's date is compared; a response for another
                                // date is dropped.
                                imageBundles.postValue(it.toList())
                            }
                        }
                    }, {})
        } else {
            // A blank date clears any shown bundles.
            imageBundles.postValue(emptyList())
        }
    }

    fun getFields() = fields as LiveData<List<Field>>

    fun syncData(force: Boolean) {
        val client = KanisaClient()
        // Skips the call while a sync is running, even when force is set.
        if (isLoading.value!!.not()) {
            // Because of Completable.defer, fields are requested only after dates completes and
            // notes only after fields, and an error skips the remaining steps.
            disposables.add(client.getDates()
                    .andThen(Completable.defer {
                        //Fetch fields
                        FieldStore.instance.fetchFields(force)
                    })
                    .andThen(Completable.defer {
                        //Fetch notes
                        client.getNotes()
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .doOnSubscribe {
                        // Loading turns on at subscription, so the guard above applies to later
                        // calls.
                        setLoading(true)
                    }
                    .subscribe({
                        //Success
                        setLoading(false)
                        // Fields come from the FieldStore and notes from preferences once all
                        // requests finish.
                        fields.postValue(FieldStore.instance.fields)
                        notes.postValue(Preferences.kanisa().getNotes())
                    }, {
                        //Error
                        fields.postValue(emptyList())
                        // On failure fields are cleared, but notes still come from what
                        // preferences already hold.
                        notes.postValue(Preferences.kanisa().getNotes())
                        setLoading(false)
                    }))
        }
    }

    /**
     * Refreshes only notes and leaves the loading flag untouched; the completion runs on the main
     * thread with the outcome.
     */
    fun syncNotes(completion: (success: Boolean) -> Unit) {
        disposables.add(KanisaClient().getNotes().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe({
            notes.postValue(Preferences.kanisa().getNotes())
            completion(true)
        }, {
            completion(false)
        }))
    }

    fun toggleNotes() {
        // Nothing happens while showNotes has no value.
        showNotes.value?.let {
            showNotes.postValue(it.not())
        }
    }
}
