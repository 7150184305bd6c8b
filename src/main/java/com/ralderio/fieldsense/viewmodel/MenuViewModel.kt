/*
 * Holds the menu's feature list and a loading flag. The feature list follows the feature values
 * stored in auth preferences. impersonateUser clears preferences and then runs a chain of calls:
 * authenticate, impersonate, load farms, select the initial farm and authenticate it. That chain
 * ends by starting fetchData, which loads farm data one request after another. The subscriptions
 * from init and fetchData share one CompositeDisposable, which onCleared clears.
 */
package com.ralderio.fieldsense.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.enums.Feature
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.utils.FarmUtils

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class MenuViewModel(application: Application) : AndroidViewModel(application) {

    private val kanisa = KanisaClient()
    private var disposables = CompositeDisposable()
    private val features = MediatorLiveData<List<Feature>>()
    private var fetching = false

    // LiveData
    private val loading = MutableLiveData<Boolean>().default(false)

    init {
        disposables.add(Preferences.auth().getFeaturesObservable().subscribe { values ->
            if (values.isNotEmpty()) {
                // Empty emissions are skipped, so observers keep the last non-empty feature list.
                features.postValue(values)
            }
        })
    }

    override fun onCleared() {
        // Disposes both the preferences subscription from init and any fetchData chain still
        // running.
        disposables.clear()
        super.onCleared()
    }

    // Accessors

    fun getFeatures(): LiveData<List<Feature>> = features

    fun isLoading(): LiveData<Boolean> = loading

    fun setLoading(newState: Boolean) {
        this.loading.postValue(newState)
    }

    private fun fetchData() {
        // Only one fetch chain runs at a time; a call made while one is in flight returns without
        // starting another.
        if (fetching) {
            return
        }

        fetching = true
        setLoading(true)

        // Each defer builds its request only after the previous step completes, so the requests
        // run in order. An error in any step skips the remaining steps and goes to the error
        // handler.
        disposables.add(kanisa.getFarmFeatures()
                .andThen(Completable.defer { kanisa.getFarms() })
                .andThen(Completable.defer { kanisa.getFarmSettings() })
                .andThen(Completable.defer { kanisa.getUserSettings() })
                .andThen(Completable.defer { kanisa.getSeasons() })
                .subscribe({
                            setLoading(false)
                            fetching = false
                        },
                        {
                            // The error path also clears the loading and fetching flags, so a
                            // later fetchData call can start again.
                            setLoading(false)
                            fetching = false
                            Timber.e(it)
                        }
                ))
    }

    fun impersonateUser(email: String, password: String, userId: Int): Completable {
        // Preferences are cleared as soon as this method is called, before the returned
        // Completable is subscribed.
        FieldSenseApplication.instance.clearPreferences()

        return kanisa.authenticateUser(email, password)
                .andThen(Completable.defer { kanisa.impersonateUser(userId) })
                .andThen(Completable.defer { kanisa.getFarms(userId) })
                .andThen(Completable.defer { kanisa.selectFarm(FarmUtils.getInitialFarm().farmId) })
                .andThen(Completable.defer { kanisa.authenticateFarm() })
                .andThen(CompletableSource {
                    // fetchData starts its own subscription, so the returned Completable completes
                    // without waiting for that data to load.
                    fetchData()
                    it.onComplete()
                })
    }
}
