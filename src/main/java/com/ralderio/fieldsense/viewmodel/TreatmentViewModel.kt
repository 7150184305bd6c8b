/*
 * Loads treatments for one field and the chosen season, and publishes the outcome through a single
 * LiveData. Choosing a season through selectedSeason starts a fetch at once. The constructor picks
 * the first stored season, so a fetch begins on construction whenever any season exists.
 * Subscriptions are cleared together with the ViewModel.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient

import io.reactivex.disposables.CompositeDisposable

class TreatmentViewModel(val context: Context, val field: Field, val pest: Threat) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val client = KanisaClient()

    val data = MutableLiveData<Any?>().default(null)
    val seasons = Preferences.kanisa().getSeasons()
    var selectedSeason: Season? = null
        set(value) {
            // Assigning null stores it but starts no fetch.
            field = value
            value?.let { fetchData(it) }
    }

    init {
        seasons
                .firstOrNull()
                ?.let { selectedSeason = it}
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun loadData() {
        selectedSeason?.let { fetchData(it) }
    }

    private fun fetchData(season: Season) {
        // Both the result and any error are posted into data, so observers must tell them apart by
        // type.
        val disposable = client.getTreatments(field.fieldId, season.id)
            .subscribe(
                { data.postValue(it) },
                { data.postValue(it) }
            )
        disposables.add(disposable)
    }
}
