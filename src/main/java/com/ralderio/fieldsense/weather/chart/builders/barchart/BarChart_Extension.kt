/*
 * Shows bar value labels when zoomed past 2x horizontally and hides them otherwise, acting only
 * when the x axis extends past 15.
 */
package com.ralderio.fieldsense.weather.chart.builders.barchart

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData

fun BarChart.hideValues() {
    if (xChartMax > 15) {
        (data as? BarData)?.setDrawValues(false)
    }
}

fun BarChart.showValues() {
    if (xChartMax > 15) {
        (data as BarData).setDrawValues(true)
    }
}

fun BarChart.toggleValues() {
    if (scaleX > 2) {
        showValues()
    } else {
        hideValues()
    }
}
