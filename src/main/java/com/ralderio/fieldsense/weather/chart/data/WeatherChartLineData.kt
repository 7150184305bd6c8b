/*
 * Groups a line chart's data sets with its limit lines, legend entries and x-axis label formatter.
 */
package com.ralderio.fieldsense.weather.chart.data

import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class WeatherChartLineData(
    dataSets: List<ILineDataSet>,
    val limitLines: List<LimitLine>,
    val legends: List<LegendEntry>,
    val valueFormatter: StringAxisValueFormatter
) {
    /**
     * Keeps only the LineDataSet instances, in their original order; other ILineDataSet
     * implementations are dropped.
     */
    val lineDataSet: List<LineDataSet> = dataSets.filterIsInstance<LineDataSet>()
}
