/*
 * Loads and updates a fungus risk analysis for either a field or a weather station, and publishes
 * results through data, which holds null, a FungusAnalysis or a Throwable. With a field, the
 * analysis comes from KanisaClient and a new start date is sent as a season override. Without a
 * field, an analysis supplied through setAnalysis is recalculated locally for the station, and a
 * new start date is stored in settings. Subscriptions go into disposables, which are cleared in
 * onCleared.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.utils.NetworkHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class FungusAnalysisViewModel(val context: Context, val field: Field?, val weatherStation: WeatherStation?,
                              val threat: Threat) : ViewModel() {
    val data: MutableLiveData<Any?> = MutableLiveData(null)
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun getTitle(): String = context.getString(threat.res)

    fun getSubtitle(): String = context.getString(R.string.weather_data_analysis__pest_risk_assessment)

    fun getInfo(): String = context.getString(R.string.weather_data_analysis__septoria_info)

    fun hasField(): Boolean = field != null

    /**
     * Null unless data holds an analysis with a start date; the date is shown in the device's
     * default zone.
     */
    fun getStartDate(): String? = (data.value as? FungusAnalysis)?.fungus?.startDate?.let {
        DateTimeFormat.mediumDate().print(it.withZone(DateTimeZone.getDefault()))
    }

    /**
     * Sets the value at once, then analyse posts it again when the station calculation finishes.
     */
    fun setAnalysis(analysis: FungusAnalysis) {
        data.value = analysis
        analyse(analysis)
    }

    /**
     * With a field, the analysis is fetched from the server; otherwise the analysis already in
     * data is recalculated, and nothing happens if data holds none.
     */
    fun loadData() {
        if (field != null) {
            // No schedulers are applied here, so postValue is used to reach the main thread from
            // whichever thread emits.
            disposables.add(KanisaClient()
                .getFieldSeptoriaAnalysis(field.fieldId, field.seasonId)
                .subscribe({ analysis ->
                    data.postValue(analysis)
                }, { error ->
                    data.postValue(error)
                }))
        } else {
            (data.value as? FungusAnalysis)?.let { analyse(it) }
        }
    }

    /**
     * Fails at once with a NO_INTERNET throwable when offline. completion runs on the main thread
     * on both network paths, and it is never called when neither field nor weatherStation is set.
     */
    fun updateAnalysisStartDate(date: DateTime, completion: (startDate: DateTime?, endDate: DateTime?, error: Throwable?) -> Unit) {
        if (!NetworkHelper.isNetworkAvailable(context)) {
            completion(null, null, Throwable("NO_INTERNET"))
            return
        }

        // andThen fetches the analysis only after the override call completes, so the dates
        // returned reflect the new start.
        if (field != null) {
            disposables.add(KanisaClient()
                .updateSeptoriaAnalysisOverride(field.fieldId, field.seasonId, date)
                .andThen(KanisaClient().getFieldSeptoriaAnalysis(field.fieldId, field.seasonId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ analysis ->
                    data.value = analysis
                    completion(analysis.fungus.startDate, analysis.fungus.endDate, null)
                }, { throwable ->
                    completion(null, null, networkError(throwable))
                }))
            return
        }

        val station = weatherStation ?: return
        disposables.add(SettingsParser()
            .updateWeatherStationAnalysisStartDate(station.id, threat, date)
            .andThen(KanisaClient().getFarmSettings())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The farm settings result is ignored. The held analysis is moved to the new date
                // locally, reported, and then recalculated; with no held analysis, the chosen date
                // is reported as the start with no end.
                val analysis = data.value as? FungusAnalysis
                if (analysis != null) {
                    analysis.updateDate(date)
                    completion(analysis.fungus.startDate, analysis.fungus.endDate, null)
                    setAnalysis(analysis)
                } else {
                    completion(date, null, null)
                }
            }, { throwable ->
                completion(null, null, networkError(throwable))
            }))
    }

    private fun analyse(analysis: FungusAnalysis) {
        val station = weatherStation ?: return
        analysis.analyse(station.id) {
            data.postValue(analysis)
        }
    }

    /**
     * Connectivity is checked at the time of failure; when offline, the error becomes a
     * NO_INTERNET throwable with the original as its cause.
     */
    private fun networkError(throwable: Throwable): Throwable =
        if (NetworkHelper.isNetworkAvailable(context)) throwable else Throwable("NO_INTERNET", throwable)
}
