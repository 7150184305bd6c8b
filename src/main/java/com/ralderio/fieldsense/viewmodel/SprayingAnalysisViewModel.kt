/*
 * Presents a spraying analysis for one weather station as a list: an overview header, one row per
 * available condition, a details header and fixed rows. Conditions are read from the analysis at
 * construction and rebuilt after each reload. They are added in the order wind, precipitation,
 * evaporation, and missing ones are skipped, so row positions depend on which conditions exist.
 * getUpdated turns the rain history into a time-since-last-rain text.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.SprayingAnalysis
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.utils.minutesSince
import com.ralderio.fieldsense.weather.WeatherChart

import java.util.Locale

import org.joda.time.DateTime

class SprayingAnalysisViewModel(val context: Context, val weatherStation: WeatherStation, val analysis: SprayingAnalysis) : ViewModel() {

    val loaded: MutableLiveData<Boolean> = MutableLiveData<Boolean>().default(false)

    /**
     * Exactly two entries: index 0 is the overview header and index 1 is the details header.
     */
    private val headers: List<SprayingHeader>
    private val conditions: MutableList<SprayingCondition>

    init {
        headers = listOf(
            SprayingHeader(context.getString(R.string.weather_data_analysis__spraying_overview_title), context.getString(R.string.weather_data_analysis__spraying_overview_description)),
            SprayingHeader(context.getString(R.string.field_overview__details), context.getString(R.string.weather_data_analysis__spraying_details_description)),
        )
        conditions = mutableListOf()
        // conditions is assigned just above because updateConditions only appends to it.
        updateConditions()
    }

    fun getTitle(): String {
        return context.getString(R.string.weather_data_analysis__spraying_title)
    }

    fun getSubtitle(): String {
        return context.getString(R.string.weather_data_analysis__spraying_dashboard_title)
    }

    fun getInfo(): String {
        return context.getString(R.string.weather_data_analysis__spraying_info)
    }

    fun getItemCount(): Int {
        // With three conditions this gives 2 + 3 + 4 = 9 rows.
        return headers.size + conditions.size + 4 // Plus four fixed rows
    }

    fun getDetailsHeaderIndex(): Int {
        // The overview header is at 0 and the conditions fill 1 through conditions.size, so with
        // three conditions the details header is at 4.
        return conditions.size + 1
    }

    fun getHeaderForIndex(index: Int): SprayingHeader {
        // Index 0 gives the overview header; every other index gives the details header.
        return if (index == 0) headers.first() else headers.last()
    }

    fun getConditionForIndex(index: Int): SprayingCondition {
        // Takes an index into conditions, not a row position, so row 1 maps to index 0.
        // Out-of-range indexes throw.
        return conditions.get(index)
    }

    fun reload(context: Context, completion: (Boolean) -> Unit) {
        analysis.analyse(context, weatherStation.id) { success ->
            conditions.clear()
            // The list is cleared just above because updateConditions only appends; without the
            // clear, each reload would duplicate rows.
            updateConditions()
            // postValue may be called from any thread, and loaded receives the analysis result,
            // including false.
            loaded.postValue(success)
            completion(success)
        }
    }

    private fun updateConditions() {
        val windCondition = analysis.windCondition
        if (windCondition != null) conditions.add(windCondition)
        val precipitationCondition = analysis.precipitationCondition
        if (precipitationCondition != null) conditions.add(precipitationCondition)
        val evaporationCondition = analysis.evaporationCondition
        if (evaporationCondition != null) conditions.add(evaporationCondition)
    }

    fun getUpdated(): String? {
        // Returns null when there is no precipitation chart or it has no RAIN series.
        val rainData = analysis.precipitationData?.data?.firstOrNull { it.sensor == HistorySensorDataType.RAIN } ?: return null
        // Takes the last sample in the series whose value is above zero, counting a null value as
        // 0. If no such sample exists, the fallback text reads more than 24 hours.
        val minutesSinceLastEvent = rainData.values.lastOrNull { (it.floatValue ?: 0f) > 0 }?.let {
            val time = DateTime.now()
            val minutesSince = time.minutesSince(it.timestamp)
            var formatted = ""

            // 1 gives singular minutes and 45 gives plural minutes. 0 also falls into the plural
            // case. 60 gives 1 hour with no remainder, and 125 gives 2 hours 5 minutes.
            if (minutesSince == 1L) {
                formatted += String.format("%d %s", minutesSince, context.getString(R.string.general__minute_short).lowercase(Locale.getDefault()))
            } else if (minutesSince < 60) {
                formatted += String.format("%d %s", minutesSince, context.getString(R.string.general__minutes_short).lowercase(Locale.getDefault()))
            } else {
                formatted += String.format("%d %s", minutesSince / 60, if ((minutesSince / 60) == 1L) context.getString(R.string.general__hour).lowercase(Locale.getDefault()) else context.getString(R.string.general__hours).lowercase(Locale.getDefault()))
                val remainder = minutesSince % 60
                if (remainder > 0) {
                    formatted += if (remainder == 1L) {
                        String.format(" %d %s", remainder, context.getString(R.string.general__minute_short).lowercase(Locale.getDefault()))
                    } else {
                        String.format(" %d %s", remainder, context.getString(R.string.general__minutes_short).lowercase(Locale.getDefault()))
                    }
                }
            }

            return@let formatted
        } ?: String.format("> 24 %s", context.getString(R.string.general__hour).lowercase(Locale.getDefault()))

        // Inserts the duration text into the localized last-event template.
        return String.format(context.getString(R.string.weather_data_analysis__spraying_last_event_formatted), minutesSinceLastEvent)
    }

    /**
     * These chart getters return the analysis's current data, so after reload they reflect the
     * latest analyse result; each may be null.
     */
    fun getWindWeatherChart(): WeatherChart? {
        return analysis.windData
    }

    fun getPrecipitationWeatherChart(): WeatherChart? {
        return analysis.precipitationData
    }

    fun getEvaporationWeatherChart(): WeatherChart? {
        return analysis.evaporationData
    }

}
