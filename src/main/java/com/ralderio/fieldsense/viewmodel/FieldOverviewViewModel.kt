/*
 * Loads one field's analysis overview and turns it into the rows of a list screen. Construction
 * starts a KanisaClient request whose result is posted into a MediatorLiveData as a FieldState,
 * which the screen observes through getState. The item count and view type methods read the latest
 * state value synchronously and branch the same way: first on station connection and crop, then on
 * whether the field is sowed. So the adapter should query them again after each state change.
 * Septoria override calls share the same CompositeDisposable, which onCleared clears.
 */
package com.ralderio.fieldsense.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.model.analysis.FieldAnalysis
import com.ralderio.fieldsense.model.analysis.FieldAnalysisSeeding
import com.ralderio.fieldsense.model.analysis.SowingState
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.view.adapters.FieldOverviewRecyclerViewAdapter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import org.joda.time.DateTime

class FieldOverviewViewModel(val field: Field) : ViewModel() {
    private var disposables = CompositeDisposable()
    /**
     * Read once at construction; isConnected searches this list for the field's device.
     */
    private var devices = WeatherStationStore.instance.allStations
    private var state = MediatorLiveData<FieldState>()

    data class FieldState(var loadingState: LoadingState = LoadingState.LOADING,
                          var analysis: FieldAnalysis? = null) {

    }

    enum class LoadingState {
        LOADING,
        ERROR,
        READY
    }

    init {
        fetchFieldAnalysisOverview()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun fetchFieldAnalysisOverview() {
        // Without a deviceId no request is made and the state goes straight to READY with no
        // analysis; because isConnected is then false, getItemCount returns 0.
        if (field.deviceId == null) {
            state.postValue(FieldState(LoadingState.READY, null))
        } else {
            // postValue lets the callbacks run on any thread; observers get the value on the main
            // thread, and of several quick posts only the last may be delivered.
            disposables.add(KanisaClient()
                    .getFieldAnalysisOverview(field.fieldId, field.seasonId)
                    .doOnSubscribe { state.postValue(FieldState(LoadingState.LOADING, null)) }
                    .subscribe({
                        state.postValue(FieldState(LoadingState.READY, it))
                    }, {
                        state.postValue(FieldState(LoadingState.ERROR, null))
                    }))
        }
    }

    fun isSeptoriaSettingsEnabled(): Boolean {
        return field.croptype == CropType.WHEAT_WINTER
    }

    fun getSeptoriaSinceDate(completion: (date: DateTime?) -> Unit) {
        disposables.add(KanisaClient()
                .getSeptoriaAnalysisOverride(field.fieldId, field.seasonId)
                .subscribe({
                    // Completion gets null both when the override has no date and when the request
                    // fails, so callers cannot tell the two apart.
                    completion(it?.sinceDate)
                }, {
                    completion(null)
                }))
    }

    fun updateSeptoriaAnalysisStartDate(date: DateTime, completion: (success: Boolean, error: Throwable?) -> Unit) {
        disposables.add(KanisaClient()
                .updateSeptoriaAnalysisOverride(field.fieldId, field.seasonId, date)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The overview is fetched again so the state shows the analysis for the new
                    // start date; completion(true) is called right after that fetch starts, not
                    // after it finishes.
                    fetchFieldAnalysisOverview()
                    completion(true, null)
                },{
                    completion(false, it)
                }))
    }

    fun getState(): LiveData<FieldState> {
        return state
    }

    fun getFieldAnalysis(): FieldAnalysis? {
        return state.value?.analysis
    }

    fun getDateTime(): DateTime? {
        // The result is null when no analysis has loaded or it has no current reading.
        getFieldAnalysis()?.current?.timestamp?.let {
            return DateTime(it)
        }

        return null
    }

    /**
     * Connected with crop NONE gives 2 rows (weather, crop missing) if an analysis exists, else 1.
     * With no station it gives 0. With a crop set, the count depends on the sowing date and on
     * which analysis parts are present.
     */
    fun getItemCount(): Int {
        return if (showEmptyState()) {
            if (isConnected()) {
                if (state.value?.analysis != null) 2
                else 1
            } else 0
        } else {
            if (state.value != null && (getFieldAnalysis() != null)) {
                if (isSowed()) getItemCountForSummary(getFieldAnalysis()!!) else getItemCountForSowing(getFieldAnalysis()!!)
            }
            else 0
        }
    }

    private fun getItemCountForSowing(analysis: FieldAnalysis): Int {
        // Starts at 2 for the pest-inactive and season-inactive rows that are always shown. For
        // example, with both current and seeding present the count is 4.
        var itemCount = 2

        if (analysis.current != null) {
            itemCount++
        }

        if (analysis.seeding != null) {
            itemCount++
        }

        return itemCount
    }

    private fun getItemCountForSummary(analysis: FieldAnalysis): Int {
        // Each non-empty part adds one row, so an analysis with current, threats and summary gives
        // 3.
        var itemCount = 0

        if (analysis.current != null) {
            itemCount++
        }

        if (analysis.threats.isNotEmpty()) {
            itemCount++
        }

        if (analysis.summary !=null) {
            itemCount++
        }

        return itemCount
    }

    /**
     * The branches mirror getItemCount so that every position it counts maps to a view type.
     */
    fun getItemViewType(position: Int): Int {
        return if (showEmptyState()) {
            if (isConnected()) {
                if (state.value?.analysis != null && position == 0) FieldOverviewRecyclerViewAdapter.ViewType.WEATHER_OVERVIEW.type
                else FieldOverviewRecyclerViewAdapter.ViewType.CROP_MISSING.type
            } else FieldOverviewRecyclerViewAdapter.ViewType.WEATHER_OVERVIEW.type
        } else {
            if (state.value != null && (getFieldAnalysis() != null)) {
                if (isSowed()) getItemViewTypeForSummary(getFieldAnalysis()!!, position) else getItemViewTypeForSowing(getFieldAnalysis()!!, position)
            }
            else FieldOverviewRecyclerViewAdapter.ViewType.WEATHER_OVERVIEW.type
        }
    }

    private fun getItemViewTypeForSowing(analysis: FieldAnalysis, position: Int): Int {
        // The when order sets the layout. With current and seeding present (count 4), position 0
        // is weather, 1 is sowing, 2 is pest inactive because 2 < 3, and 3 is season inactive.
        return when {
            analysis.current != null && position == 0 -> FieldOverviewRecyclerViewAdapter.ViewType.WEATHER_OVERVIEW.type
            analysis.seeding != null && position <= 1 -> FieldOverviewRecyclerViewAdapter.ViewType.SOWING_OVERVIEW.type
            position < getItemCountForSowing(analysis) - 1 -> FieldOverviewRecyclerViewAdapter.ViewType.PEST_OVERVIEW_INACTIVE.type
            else -> FieldOverviewRecyclerViewAdapter.ViewType.SEASON_OVERVIEW_INACTIVE.type
        }
    }

    private fun getItemViewTypeForSummary(analysis: FieldAnalysis, position: Int): Int {
        // With all parts present, position 0 is weather, 1 is pest active and 2 is season active.
        return when {
            analysis.current != null && position == 0 -> FieldOverviewRecyclerViewAdapter.ViewType.WEATHER_OVERVIEW.type
            analysis.threats.isNotEmpty() && position <= 1 -> FieldOverviewRecyclerViewAdapter.ViewType.PEST_OVERVIEW_ACTIVE.type
            else -> FieldOverviewRecyclerViewAdapter.ViewType.SEASON_OVERVIEW_ACTIVE.type
        }
    }

    fun getAnalysisState(sowing: FieldAnalysisSeeding): SowingState {
        return when {
            // Progress 0.5 with currentDays 6 and targetDays 5 gives OPTIMAL; equal days give
            // SUITABLE; progress 0 gives UNSUITABLE whatever the days are.
            sowing.progress != 0f && sowing.currentDays > sowing.targetDays -> SowingState.OPTIMAL
            sowing.progress != 0f -> SowingState.SUITABLE
            else -> SowingState.UNSUITABLE
        }
    }

    fun showEmptyState(): Boolean {
        return when {
            !isConnected() -> true
            else -> field.croptype == CropType.NONE
        }
    }

    fun isConnected(): Boolean {
        // A null deviceId is never connected; otherwise a station with the same id must be in
        // devices.
        val deviceId: String = field.deviceId ?: return false
        return devices.find { it.id == deviceId } != null
    }

    fun getTitle(): String {
        return field.getFieldName() ?: ""
    }

    private fun isSowed(): Boolean {
        // A null or future sowing date selects the sowing layout; only a date strictly before now
        // counts as sowed.
        val sowingDate: Date = field.sowing ?: return false
        return sowingDate.before(Date())
    }

    fun getSeason(): Season? {
        // If several stored seasons share the id, the last one is returned.
        return Preferences.kanisa().getSeasons().lastOrNull{ it.id == field.seasonId}
    }
}
