/*
 * Backs the weather screen. It keeps the station list as a loading, success or error Resource,
 * refreshes it every five minutes, and sets the network module's display mode from the user's
 * features. Each sync stops the timer and posts loading with the previous data. On success it
 * posts the store's stations and restarts the timer, so periodic refresh resumes only after a
 * successful fetch. It also loads network help text, reports the last GPS location and picks the
 * initial tab from enabled digital features.
 */
package com.ralderio.fieldsense.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.model.enums.FeatureType
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.whatsnew.News
import com.ralderio.fieldsense.repository.Resource
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.HelpService
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.DigitalStore
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * A cancelled Timer cannot take new tasks, so stopRefreshTimer swaps in a fresh one.
     */
    private var refreshTimer = Timer()
    /**
     * Five minutes is 300000 ms, used both as the first delay and as the period.
     */
    private val refreshInterval = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)

    private val digitalStore = DigitalStore.instance

    var mapInitialized = false

    /**
     * Stays null until the help lookup started in init calls back.
     */
    var help: News? = null
        private set
    /**
     * Holds the last HTTP failure. A success resets it, while a non-HTTP failure leaves it
     * unchanged.
     */
    var error: HttpException? = null
    private val disposables = CompositeDisposable()
    /**
     * Stays HIDDEN until the first features emission sets it to AVAILABLE or DISABLED.
     */
    private val networkModuleDisplayMode = MutableLiveData<NetworkModuleDisplayMode>().default(NetworkModuleDisplayMode.HIDDEN)
    private val weatherStations = MediatorLiveData<Resource<List<WeatherStation>>>()

    init {
        val disposable = Preferences.auth().getFeaturesObservable()
                .subscribe {
                    // Re-evaluated on every emission, so feature changes update the module state.
                    setNetworkModuleAvailability()
                }
        disposables.add(disposable)

        val helpService = HelpService.instance
        helpService.getHelpForKey("help", "network") { help = it }
    }

    fun startRefreshTimer() {
        // The task runs on the Timer's own thread, which is why syncData publishes with postValue.
        // Calling this twice without stopRefreshTimer schedules two repeating tasks on the same
        // timer.
        refreshTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                syncData()
            }
        }, refreshInterval, refreshInterval)
    }

    fun stopRefreshTimer() {
        refreshTimer.cancel()
        refreshTimer.purge()
        refreshTimer = Timer()
    }

    override fun onCleared() {
        refreshTimer.cancel()
        refreshTimer.purge()
        // Unlike clear, dispose also disposes anything added later, so a syncData call made after
        // clearing is cancelled at once.
        disposables.dispose()
        super.onCleared()
    }

    fun getWeatherStations(): LiveData<Resource<List<WeatherStation>>> {
        return weatherStations
    }

    fun syncData(force: Boolean = false) {
        disposables.add(
                WeatherStationStore.instance
                        .fetchStations(force)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            // Stopping first keeps a timer tick from starting another sync while
                            // this one is running.
                            stopRefreshTimer()
                            // Keeps the old list visible while loading, and uses an empty list
                            // when there is no prior value.
                            weatherStations.postValue(Resource.loading(weatherStations.value?.data ?: listOf()))
                        }
                        .subscribe(
                                {
                                    error = null
                                    // Posts the store's full station set, not the value emitted by
                                    // fetchStations.
                                    weatherStations.postValue(Resource.success(WeatherStationStore.instance.allStations))
                                    startRefreshTimer()
                                },
                                {
                                    if (it is HttpException) {
                                        error = it
                                    }
                                    // The error resource carries an empty list. The timer stays
                                    // stopped until another syncData or startRefreshTimer call.
                                    weatherStations.postValue(Resource.error("failed", listOf()))
                                }
                        )
        )
        KanisaClient().getFarmSettings()
    }

    private fun setNetworkModuleAvailability() {
        when {
            // Checks run in order, and without LEGACY_WEATHER the module is DISABLED whatever else
            // is granted. For example, WEATHER_NETWORK alone gives DISABLED, while LEGACY_WEATHER
            // plus WEATHER_DEMO gives AVAILABLE.
            !Preferences.auth().hasFeature(FeatureType.LEGACY_WEATHER) -> networkModuleDisplayMode.value = NetworkModuleDisplayMode.DISABLED
            Preferences.auth().hasFeature(FeatureType.WEATHER_NETWORK_BETA) -> networkModuleDisplayMode.value = NetworkModuleDisplayMode.AVAILABLE
            Preferences.auth().hasFeature(FeatureType.WEATHER_NETWORK) -> networkModuleDisplayMode.value = NetworkModuleDisplayMode.AVAILABLE
            Preferences.auth().hasFeature(FeatureType.WEATHER_DEMO) -> networkModuleDisplayMode.value = NetworkModuleDisplayMode.AVAILABLE
            else -> networkModuleDisplayMode.value = NetworkModuleDisplayMode.DISABLED
        }
    }

    fun getNetworkModuleDisplayMode(): LiveData<NetworkModuleDisplayMode> {
        return networkModuleDisplayMode
    }

    fun getInfo(activity: Activity?): String? {
        return if (activity != null) {
            activity.getString(R.string.weather__info_measurements_content)
        } else {
            null
        }
    }

    /**
     * Must run with a non-null activity before getLastKnownLocation. Otherwise the lateinit client
     * is never set, and reading it throws.
     */
    fun initFusedLocationClient(activity: Activity?) {
        if (activity != null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        }
    }

    fun getLastKnownLocation(context: Context?, completion: (Location) -> Unit) {
        if (context != null) {
            // With no context or no GPS permission the call returns silently and completion never
            // runs. Completion also never runs when no last location exists.
            if (!Permissions.canUseGps(context))
                return
            fusedLocationClient.lastLocation
                    .addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            completion(location)
                        }
                    }
        }
    }

    fun isFeatureEnabled(feature: String): Boolean {
        return digitalStore.isFeatureEnabled(feature)
    }

    fun getInitialTabPosition(): Int {
        // The first match wins: the stations module gives 0, otherwise the fields module gives 1,
        // otherwise 2. With both modules enabled, the result is 0.
        return when {
            digitalStore.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_WEATHER_STATIONS") -> {
                0
            }
            digitalStore.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_FIELDS") -> {
                1
            }
            else -> {
                2
            }
        }
    }
}
