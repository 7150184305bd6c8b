/*
 * A no-argument callback that builds the chart of the given WeatherChartCellInterface inside the
 * fragment's contentContainer and then asks it to fetch its data.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.view.ViewGroup

import com.ralderio.fieldsense.weather.WeatherChartCellInterface

internal class HistoryTabFragmentRefreshChartsInlinedLetLambda1(private val wcci: WeatherChartCellInterface,
                                                                 private val fragment: HistoryTabFragment,
                                                                 private val sensors: List<*>) : () -> Unit {

    override fun invoke() {
        // contentContainer is cast to ViewGroup, so a value of any other type throws
        // ClassCastException here, before fetchData runs.
        wcci.createChartIn(fragment.contentContainer as ViewGroup)
        wcci.fetchData()
    }
}
