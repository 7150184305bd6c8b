/*
 * Loads and describes one weather analysis for a field: a pest analysis when a threat is given,
 * otherwise a sowing analysis. loadData posts either the result or the error into data. The title,
 * subtitle, info text and fragment choice all branch on the same threat check, so the fragment
 * shown matches the type of data loaded.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FieldPestAnalysis
import com.ralderio.fieldsense.model.analysis.FieldSeedingAnalysis
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.view.fragments.weather.data.FieldPestAnalysisFragment
import com.ralderio.fieldsense.view.fragments.weather.data.FieldSeedingAnalysisFragment

class FieldAnalysisViewModel(val context: Context, val field: Field,
                             val threat: Threat?) : ViewModel() {
    /**
     * Holds a loaded analysis object or a Throwable, so readers must type-check its value.
     */
    val data: MutableLiveData<Any?> = MutableLiveData<Any?>().default(null)
    fun getTitle() = if (threat != null) context.getString(threat.res) else context.getString(field.croptype.titleRes)
    fun getSubtitle() = if (threat != null) context.getString(R.string.weather_data_analysis__pest)
        else context.getString(R.string.weather_data_analysis__sowing_weather)
    /**
     * Tries the pest overview first, then the seeding target. Returns null while data is empty,
     * holds an error, or lacks both parts. targetDays is passed twice to the sowing format string.
     */
    fun getInfo(): String? {
        val pestAnalysis = data.value as? FieldPestAnalysis
        if (pestAnalysis?.overview != null)
            return context.getString(R.string.weather_data_analysis__risk_info, pestAnalysis.overview!!.base)

        val seedingAnalysis = data.value as? FieldSeedingAnalysis
        if (seedingAnalysis?.seeding != null)
            return context.getString(R.string.weather_data_analysis__sowing_info, seedingAnalysis.seeding!!.soilTempTarget,
        context.getString(field.croptype.titleRes).toLowerCase(), seedingAnalysis.seeding!!.targetDays, seedingAnalysis.seeding!!.targetDays)

        return null
    }
    fun getFragment(): Fragment = if (threat != null) FieldPestAnalysisFragment.newInstance()
        else FieldSeedingAnalysisFragment.newInstance()
    /**
     * No scheduler is set here, so the callbacks run on whatever thread the observable emits on;
     * postValue lets the update come from any thread.
     */
    fun loadData() {
        val observable = if (threat != null) KanisaClient().getFieldPestAnalysis(field.fieldId, threat, field.seasonId)
                         else null

        (observable ?: KanisaClient().getFieldSeedingAnalysis(field.fieldId, field.seasonId))
            .subscribe({ result ->
                data.postValue(result)
            }, { error ->
                data.postValue(error)
            })
    }
}
