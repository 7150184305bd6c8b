/*
 * Backs an analysis screen for one weather station and analysis item: it gives the item's title
 * and subtitle and chooses a detail fragment from the item's type. For sowing analyses,
 * loadSowingData builds a date window from the sowing period and requests soil-temperature history
 * in 4-hour buckets. It does the request on the io scheduler, splits the series into segments at
 * incomplete buckets, and sets the resulting WeatherChart on the main thread. Errors are only
 * logged, so the chart LiveData keeps its previous value.
 */
package com.ralderio.fieldsense.viewmodel

import android.app.Activity

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.analysis.HeatAnalysis
import com.ralderio.fieldsense.model.analysis.IAnalysisItem
import com.ralderio.fieldsense.model.analysis.IPestAnalysis
import com.ralderio.fieldsense.model.analysis.ISowingAnalysis
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.view.fragments.weather.data.HeatAnalysisFragment
import com.ralderio.fieldsense.view.fragments.weather.data.PestAnalysisFragment
import com.ralderio.fieldsense.view.fragments.weather.data.SowingAnalysisFragment
import com.ralderio.fieldsense.weather.WeatherChart

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.joda.time.DateTime

import timber.log.Timber

class AnalysisViewModel(
        private val activity: Activity,
        val weatherStation: WeatherStation,
        val analysisItem: IAnalysisItem) : ViewModel() {

    fun getTitle(): String {
        return analysisItem.getTitle(activity)
    }

    fun getSubtitle(): String {
        return analysisItem.getSubtitle(activity)
    }

    fun getFragment(): Fragment? {
        // Checked in this order, so an item matching more than one type gets the first match; any
        // other item yields no fragment.
        val fragment: Fragment? = when (analysisItem) {
            is ISowingAnalysis -> SowingAnalysisFragment.newInstance()
            is IPestAnalysis -> PestAnalysisFragment.newInstance()
            is HeatAnalysis -> HeatAnalysisFragment.newInstance()
            else -> null
        }

        return fragment
    }

    // Chart
    val chart: MutableLiveData<WeatherChart> = MutableLiveData<WeatherChart>().default(null)

    fun loadSowingData() {

        // Converting to a local time and back gives a DateTime in the default zone, whose id is
        // sent with the request.
        val now = DateTime.now().toLocalDateTime().toDateTime()
        val zoneId: String = now.zone.id
        var startDate: DateTime? = null
        var endDate: DateTime? = null

        // Only a SowingAnalysis supplies dates; for any other item both stay null and the method
        // returns without a request. The window opens three days early, so a sowing start on the
        // 10th requests data from the 7th.
        val sowingAnalysis = analysisItem as? SowingAnalysis
        sowingAnalysis?.let {
            startDate = it.cropSowing.startDate.plusDays(-3)
            endDate = it.cropSowing.endDate
        }

        if (startDate == null || endDate == null) {
            return
        }

        val service = FieldSenseApplication.getInstance().tychoService
        val requestType = HistorySensorDataType.SOIL_TEMP

        val call = service.fetchWeatherAnalysis(weatherStation.id, requestType, zoneId, startDate!!, endDate!!, "4h")

        call
                .map { weatherHistoryData ->

                    val values = mutableListOf<MutableList<WeatherHistoryPoint>>()

                    // Points with a null or NaN floatValue are dropped. A point whose timestamp is
                    // an incomplete bucket closes the current segment and is not kept itself. For
                    // example, t1, t2, t3, t4 with t3 incomplete gives [[t1, t2], [t4]]. Adjacent
                    // incomplete buckets give empty segments.
                    if (weatherHistoryData.incompleteBuckets.isNotEmpty()) {
                        var list = mutableListOf<WeatherHistoryPoint>()

                        // an incomplete bucket closes the current segment
                        weatherHistoryData.values.forEach { value ->
                            if (value.floatValue != null && !value.floatValue!!.isNaN()) {
                                if (weatherHistoryData.incompleteBuckets.contains(value.timestamp)) {
                                    values.add(list)
                                    list = mutableListOf()
                                } else {
                                    list.add(value)
                                }
                            }
                        }

                        values.add(list)
                    } else {
                        // With no incomplete buckets, the whole series forms one segment of the
                        // points whose value is not null.
                        values.add(weatherHistoryData.values.filter { it.value != null } as MutableList<WeatherHistoryPoint>)
                    }

                    weatherHistoryData.data = values
                    weatherHistoryData
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .doOnTerminate {
                }
                .subscribe({ it ->
                    // onSuccess
                    val list = listOf(it as WeatherHistoryData)

                    // Assigned with value rather than postValue because observeOn already moved
                    // this callback to the main thread.
                    chart.value = WeatherChart(HistorySensorDataType.SOIL_TEMP, list)
                }, { error ->
                    // onError
                    Timber.e(error)
                })
    }

}
