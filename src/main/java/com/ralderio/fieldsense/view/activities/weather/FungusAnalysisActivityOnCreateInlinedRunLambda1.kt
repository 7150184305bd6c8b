/*
 * A view model factory for the field-based analysis. The pair's Field and Threat fill those
 * arguments, and the station argument is null, the reverse of the station-based factory.
 */
package com.ralderio.fieldsense.view.activities.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.viewmodel.FungusAnalysisViewModel

class FungusAnalysisActivityOnCreateInlinedRunLambda1(private val pair: Pair<Field, Threat>, private val activity: FungusAnalysisActivity): ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(aClass: Class<T>): T = FungusAnalysisViewModel(activity, pair.first, null, pair.second) as T
}
