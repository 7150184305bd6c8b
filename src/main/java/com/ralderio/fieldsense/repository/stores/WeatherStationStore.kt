/*
 * Loads weather stations from TychoClient, saves them to weather preferences and serves them back.
 * Unless forced, fetchStations skips the request when the Kanisa mapper's last update is under
 * five minutes old. Otherwise it wraps the request in a Completable that runs on the IO scheduler
 * and saves the result on the main thread before completing. allStations prefers the in-memory
 * list and falls back to the saved one.
 */
package com.ralderio.fieldsense.repository.stores

import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaMapper
import com.ralderio.fieldsense.repository.service.TychoClient

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

import java.util.Date

class WeatherStationStore {
    companion object {
        val instance: WeatherStationStore = WeatherStationStore()
        /**
         * This is 300,000 ms, or five minutes, compared against KanisaMapper.lastUpdated rather
         * than a station timestamp.
         */
        const val TIME_SINCE = 1000 * 60 * 5
    }

    private val tycho = TychoClient()

    private var stations: List<WeatherStation>? = null

    fun fetchStations(force: Boolean): Completable {
        if (!force) KanisaMapper.lastUpdated?.apply {
            if (Date().time - this.time < TIME_SINCE) return Completable.complete()
        }
        return Completable.create { emitter ->
            tycho.getAllStations()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        Preferences.weather().saveWeatherStations(result)
                        // Completion comes only after the save, so a subscriber that reads
                        // allStations when this Completable completes gets the stored list, unless
                        // `stations` is set.
                        emitter.onComplete()
                    }, { error ->
                        Timber.wtf("getAllStations error: $error")
                        // Failures are logged and passed on, so nothing is saved and the caller
                        // receives the error.
                        emitter.onError(error)
                    })
        }
    }

    val allStations: List<WeatherStation>
        get() = if (stations != null) stations!! else Preferences.weather().getWeatherStations()

}
