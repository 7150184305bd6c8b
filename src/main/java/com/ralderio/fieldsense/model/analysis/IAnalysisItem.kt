/*
 * Contract for an analysis item: a subtitle, analysis of history data keyed by sensor type, a
 * valid date window and an image resource.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData

import org.joda.time.DateTime

interface IAnalysisItem : IAnalysisItemBase {

    fun getSubtitle(context: Context): String

    /**
     * isDataRangeStart defaults to false; HeatAnalysis ignores it.
     */
    fun analyse(data: Map<HistorySensorDataType, HistoryData?>, isDataRangeStart: Boolean = false)

    fun getValidPeriod(): Pair<DateTime, DateTime>

    fun getImageRes(): Int
}
