/*
 * Contract for a weather chart cell: an id, an observable date range and preset, and calls to
 * fetch data and to build or remove its chart.
 */
package com.ralderio.fieldsense.weather

import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.ralderio.fieldsense.model.enums.TimePreset

import kotlin.Pair

import org.joda.time.DateTime

interface WeatherChartCellInterface {
  val id: String
  val dateRange: LiveData<Pair<DateTime, DateTime>>
  val preset: LiveData<TimePreset>

  fun fetchData()
  fun createChartIn(parent: ViewGroup)
  fun destroy(parent: ViewGroup)
}
