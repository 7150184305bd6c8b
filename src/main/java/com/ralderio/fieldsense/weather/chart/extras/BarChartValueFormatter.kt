/*
 * Labels bars above zero with one decimal in the default locale and leaves zero or negative bars
 * blank.
 */
package com.ralderio.fieldsense.weather.chart.extras

import com.github.mikephil.charting.formatter.ValueFormatter

class BarChartValueFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return if (value > 0f) String.format("%.1f", value) else ""
    }
}
