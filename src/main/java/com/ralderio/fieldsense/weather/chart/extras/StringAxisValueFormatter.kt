/*
 * Maps an axis value to a label from the list by truncating it to an index (2.9 gives 2), and
 * gives an empty string when the index is out of range.
 */
package com.ralderio.fieldsense.weather.chart.extras

import com.github.mikephil.charting.formatter.ValueFormatter

class StringAxisValueFormatter(val values: List<String>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val index = value.toInt()
        return if (index >= 0 && index < values.size) values[index] else ""
    }
}
