/*
 * Holds one chart point with its color resource and its dot and hole radii.
 */
package com.ralderio.fieldsense.weather.chart.builders.linechart

import com.github.mikephil.charting.data.Entry

data class FSChartBuilderPointData(val point: Entry, val colorRes: Int, val radius: Float = 3f, val holeRadius: Float = 0f)
