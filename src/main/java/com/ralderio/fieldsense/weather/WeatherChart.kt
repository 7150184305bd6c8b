/*
 * Holds one chart's sensor type, its history series and an optional error string resource, and is
 * Serializable.
 */
package com.ralderio.fieldsense.weather

import androidx.annotation.StringRes

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData

import java.io.Serializable

data class WeatherChart(
    val sensor: HistorySensorDataType,
    val data: List<HistoryData>,
    @StringRes val errorString: Int? = null
) : Serializable
