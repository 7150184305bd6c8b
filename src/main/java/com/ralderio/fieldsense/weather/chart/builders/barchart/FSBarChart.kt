/*
 * Builds a styled BarChart through a fluent Builder and wraps it in FSBarChart, whose private
 * constructor makes build() the only way in. Setters collect data sets, limit lines, legends, axis
 * overrides and a target view; build() then applies them in one pass: data only if it has entries,
 * the custom legend, axis ranges from overrides or padded data, attachment to the view, and
 * finally value labels set from the zoom level.
 */
package com.ralderio.fieldsense.weather.chart.builders.barchart

import android.content.Context
import android.view.ViewGroup

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.charts.ConfiguresCharts
import com.ralderio.fieldsense.weather.chart.extras.BarChartValueFormatter
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import kotlin.math.ceil
import kotlin.math.floor

class FSBarChart private constructor(val chart: BarChart) {

    class Builder(val context: Context) {

        /**
         * The chart is made and styled with the builder, so limit lines and the x formatter go
         * straight onto it while data, legends and axis limits wait for build().
         */
        private val chart = BarChart(context).apply { ConfiguresCharts.configureBarChart(context, this) }
        private val barData = BarData()
        private val legends = mutableListOf<LegendEntry>()
        private var yMinimum: Float? = null
        private var xMinimum: Float? = null
        private var xMaximum: Float? = null
        private var view: ViewGroup? = null

        init {
            barData.barWidth = 1f
        }

        fun addDataSet(dataSet: BarDataSet): Builder {
            // Empty data sets are dropped, so they never count toward entryCount or the axis
            // ranges.
            if (dataSet.values.isNotEmpty()) {
                barData.addDataSet(dataSet)
            }
            return this
        }

        fun addDataSets(dataSets: List<BarDataSet>): Builder {
            for (dataSet in dataSets) {
                addDataSet(dataSet)
            }
            return this
        }

        fun into(view: ViewGroup): Builder {
            this.view = view
            return this
        }

        fun addHorizontalLimitLine(limitLine: LimitLine): Builder {
            chart.axisLeft.addLimitLine(limitLine)
            return this
        }

        fun addHorizontalLimitLines(limitLines: List<LimitLine>): Builder {
            for (limitLine in limitLines) {
                chart.axisLeft.addLimitLine(limitLine)
            }
            return this
        }

        fun addLegend(legend: LegendEntry): Builder {
            this.legends.add(legend)
            return this
        }

        fun addLegends(legends: List<LegendEntry>): Builder {
            this.legends.addAll(legends)
            return this
        }

        fun setValueFormatter(formatter: ValueFormatter): Builder {
            chart.xAxis.setValueFormatter(formatter)
            return this
        }

        fun setYMinimum(min: Float?): Builder {
            this.yMinimum = min
            return this
        }

        fun setXMinimum(min: Float?): Builder {
            this.xMinimum = min
            return this
        }

        fun setXMaximum(max: Float?): Builder {
            this.xMaximum = max
            return this
        }

        fun setBarWidth(barWidth: Float): Builder {
            barData.barWidth = barWidth
            return this
        }

        fun build(): FSBarChart {
            return FSBarChart(buildChart())
        }

        private fun buildChart(): BarChart {
            barData.setValueFormatter(BarChartValueFormatter())

            // With no entries the chart is left without data.
            if (barData.entryCount != 0) {
                chart.data = barData
            }

            chart.legend.setCustom(legends)

            // Min Max offsets
            if (yMinimum != null) {
                chart.axisLeft.axisMinimum = yMinimum!!
            } else {
                // Without an override the y minimum is padded below the data minimum; the y
                // maximum below has no override at all.
                chart.axisLeft.axisMinimum = AxisYMinOffset(barData.yMin)
            }

            if (xMinimum != null) {
                chart.xAxis.axisMinimum = xMinimum!!
            } else {
                // x limits round outward to whole numbers, so xMin 0.5 and xMax 23.5 give an axis
                // from 0 to 24.
                chart.xAxis.axisMinimum = floor(barData.xMin).toFloat()
            }

            if (xMaximum != null) {
                chart.xAxis.axisMaximum = xMaximum!!
            } else {
                chart.xAxis.axisMaximum = ceil(barData.xMax).toFloat()
            }

            chart.axisLeft.axisMaximum = AxisYMaxOffset(barData.yMax)

            view?.also { addChartToView(chart, it) }
            // Runs last so it reads scaleX and xChartMax after the axis limits are set.
            chart.toggleValues()
            return chart
        }

        private fun addChartToView(chart: Chart<*>, view: ViewGroup) {
            // addView comes first because a new view has no layoutParams until its parent supplies
            // defaults.
            view.addView(chart)

            // Recalculate for better fit
            val layoutParams = chart.layoutParams
            // getDimension returns pixels, so the height is the default chart height in pixels
            // minus 24.
            layoutParams.height = (context.resources.getDimension(R.dimen.default_chart_height)).toInt() - 24
            chart.layoutParams = layoutParams
        }

        /**
         * Pads the y maximum by a band-dependent share: 100 lies in the 80–320 band and becomes
         * 110, 30 becomes 45; values up to 1 and from 1200 to 10000 take the final 30% branch.
         */
        private fun AxisYMaxOffset(value: Float): Float {
            val result = if (value > 10000 && value > 1200) {
                value + value * 0.3f // 30%
            } else if (value <= 1200 && value > 320) {
                value + value * 0.008f // 0.8%
            } else if (value <= 320 && value > 80) {
                value + value * 0.1f // 10%
            } else if (value <= 80 && value > 40) {
                value + value * 0.3f // 30%
            } else if (value <= 40 && value > 20) {
                value + value * 0.5f // 50%
            } else if (value <= 20 && value > 10) {
                value + value * 0.3f // 30%
            } else if (value <= 10 && value > 1) {
                value + value * 0.4f // 40%
            } else {
                value + value * 0.3f // 30%
            }

            return result
        }

        /**
         * Pads the y minimum downward: 100 becomes 92 and 30 becomes 15, while anything at or
         * below 5, including 0 and negatives, drops by exactly 1, so a zero baseline gives -1.
         */
        private fun AxisYMinOffset(value: Float): Float {
            val result = if (value > 10000 && value > 1200) {
                value - value * 0.3f // -30%
            } else if (value <= 1200 && value > 320) {
                value - value * 0.008f // -0.8%
            } else if (value <= 320 && value > 160) {
                value - value * 0.09f // -9%
            } else if (value <= 160 && value > 80) {
                value - value * 0.08f // -8%
            } else if (value <= 80 && value > 40) {
                value - value * 0.3f // -30%
            } else if (value <= 40 && value > 20) {
                value - value * 0.5f // -50%
            } else if (value <= 20 && value > 5) {
                value - value * 0.2f // -20%
            } else if (value <= 5) {
                value - 1f // -1
            } else {
                value - value * 0.3f // -30%
            }
            return result
        }
    }
}
