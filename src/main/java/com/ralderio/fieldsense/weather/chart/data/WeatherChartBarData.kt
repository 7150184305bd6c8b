/*
 * Groups a bar chart's data sets with its limit lines, legend entries and x-axis label formatter.
 */
package com.ralderio.fieldsense.weather.chart.data

import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

class WeatherChartBarData(
    dataSets: List<IBarDataSet>,
    val limitLines: List<LimitLine>,
    val legends: List<LegendEntry>,
    val valueFormatter: StringAxisValueFormatter
) {
    /**
     * Keeps only the BarDataSet instances, in their original order; other IBarDataSet
     * implementations are dropped.
     */
    val barDataSet: List<BarDataSet> = dataSets.filterIsInstance<BarDataSet>()
}
