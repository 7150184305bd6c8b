/*
 * Loads weather history for one station sensor and publishes the result as a WeatherChart.
 * fetchHistory converts the requested range to UTC, picks a resolution and calls TychoClient. Its
 * completion publishes either the returned data or an empty chart carrying an error message
 * resource. removeWeatherChart posts null to clear the chart.
 */
package com.ralderio.fieldsense.weather

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.TychoClient
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.viewmodel.default_
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.disposables.CompositeDisposable

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class WeatherChartCellViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * Holds the latest chart, or null; fetchHistory writes it and removeWeatherChart resets it.
   */
  private val _weatherChart = MediatorLiveData<WeatherChart?>()
  val weatherChart: LiveData<WeatherChart?>
    get() = _weatherChart
  private var disposables = CompositeDisposable()
  /**
   * Starts false, is posted true on subscribe, and goes back to false when the fetch completes,
   * whether it succeeds or fails.
   */
  private val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>().default_(false)

  override fun onCleared() {
    disposables.clear()
    super.onCleared()
  }

  // Splits the values into separate datasets at every incomplete bucket.
  private fun getDatasets(data: WeatherHistoryData): List<List<WeatherHistoryPoint>> {
    val datasets = ArrayList<List<WeatherHistoryPoint>>()
    // Example: with values at t1, t2, t3 and t4, where t3 is incomplete, the result is [[t1, t2],
    // [t4]]; an incomplete first point, or two incomplete points in a row, adds an empty dataset.
    if (data.incompleteBuckets.isNotEmpty()) {
      var currentDataset = ArrayList<WeatherHistoryPoint>()
      for (point in data.values) {
        // Points with no usable float value are skipped and do not split the series.
        if (point.floatValue == null || point.floatValue!!.isNaN()) {
          continue
        }
        if (data.incompleteBuckets.contains(point.timestamp)) {
          datasets.add(currentDataset)
          currentDataset = ArrayList()
          continue
        }
        currentDataset.add(point)
      }
      datasets.add(currentDataset)
    } else {
      // With no incomplete buckets the whole series is one dataset, filtered on value rather than
      // floatValue.
      datasets.add(
        data.values.filter {
          it.value != null
        }
      )
    }
    return datasets
  }

  fun fetchHistory(id: String, sensor: HistorySensorDataType, since: DateTime, until: DateTime) {
    val currentTimezone = DateTime.now().toLocalDateTime().toDateTime().zone.id
    val sinceUTC = since.withZone(DateTimeZone.UTC)
    val untilUTC = until.withZone(DateTimeZone.UTC)
    // The resolution may be null, and then null is passed on as the resolution.
    val userFriendlyResolution = WeatherHistoryConstants.getResolution(sinceUTC, untilUTC, sensor)

    TychoClient().fetchWeatherData(
      weatherStationId = id,
      sensor = sensor,
      timezone = currentTimezone,
      since = sinceUTC,
      until = untilUTC,
      resolution = userFriendlyResolution?.value,
      onSubscribe = { loading.postValue(true) },
      completion = { weatherData, error ->
        loading.postValue(false)
        if (error != null) {
          // On failure the chart still carries the sensor and the requested UTC range, with empty
          // value lists and an error string id.
          _weatherChart.postValue(
            WeatherChart(
              sensor = sensor,
              data = listOf(
                WeatherHistoryData(
                  sensor,
                  sinceUTC,
                  untilUTC,
                  listOf(),
                  listOf(),
                  null,
                  null
                )
              ),
              errorString = getErrorMessage(error)
            )
          )
        } else {
          // Relies on a null error meaning weatherData is non-null; otherwise the !! throws.
          _weatherChart.value =
            WeatherChart(
              sensor = sensor,
              data = weatherData!!
            )
        }
      }
    )
  }

  private fun getErrorMessage(error: Throwable): Int? {
    val errorMessage = when (error) {
      is HttpException -> {
        val code = error.code()
        // Example: 503 maps to the server error message and 404 to the unknown error message;
        // non-HTTP errors give null.
        if (code in 500..599) {
          R.string.error_network__server_error_message
        } else {
          R.string.error_network__unknown_error_message
        }
      }
      else -> null
    }
    return errorMessage
  }

  fun removeWeatherChart() {
    _weatherChart.postValue(null)
  }
}
