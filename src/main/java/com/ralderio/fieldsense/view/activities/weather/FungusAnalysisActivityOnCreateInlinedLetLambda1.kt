/*
 * A view model factory for the station-based analysis. The pair supplies the WeatherStation and
 * the analysis's fungus threat, the activity goes first, and the field argument is null.
 */
package com.ralderio.fieldsense.view.activities.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.viewmodel.FungusAnalysisViewModel

class FungusAnalysisActivityOnCreateInlinedLetLambda1(private val pair: Pair<WeatherStation, FungusAnalysis>, private val activity: FungusAnalysisActivity): ViewModelProvider.Factory {
    /**
     * The unchecked cast assumes only FungusAnalysisViewModel is requested.
     */
    override fun <T : ViewModel?> create(aClass: Class<T>): T = FungusAnalysisViewModel(activity, null, pair.first, pair.second.fungus.threat) as T
}
