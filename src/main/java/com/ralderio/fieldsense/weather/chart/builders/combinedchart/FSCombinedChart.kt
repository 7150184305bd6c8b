/*
 * Assembles a configured CombinedChart from line and bar data sets through a fluent builder, and
 * can attach it to a parent view. Limit lines, animation and the x-axis formatter act on the chart
 * at once. Data sets, legends, the target view and axis bounds are collected and applied only in
 * build. When axis bounds are not given, build derives them from the combined extent of the line
 * and bar data, and pads the y range by margins that depend on magnitude.
 */
package com.ralderio.fieldsense.weather.chart.builders.combinedchart

import android.content.Context
import android.view.ViewGroup
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.charts.ConfiguresCharts
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class FSCombinedChart private constructor(val chart: CombinedChart) {

    class Builder(private val context: Context) {
        /**
         * The chart is created and configured once per builder, so every builder call changes this
         * same instance and build returns it.
         */
        private val chart: CombinedChart = with(CombinedChart(context)) {
            ConfiguresCharts.configureCombinedChart(this.context, this)
            this
        }
        private val combinedData: CombinedData = CombinedData()
        private val lineData = LineData()
        private val barData = BarData()
        private val legends = mutableListOf<LegendEntry>()
        private var view: ViewGroup? = null
        /**
         * Null means buildChart computes the bound from the data; a set value overrides it.
         */
        private var xMinimum: Float? = null
        private var xMaximum: Float? = null
        private var yMinimum: Float? = null
        private var yMaximum: Float? = null

        /**
         * Only LineDataSet and BarDataSet reach their data holders; any other object is ignored
         * without error.
         */
        fun addDataSet(dataSet: Any): Builder {
            when (dataSet) {
                is LineDataSet -> lineData.addDataSet(dataSet)
                is BarDataSet -> barData.addDataSet(dataSet)
            }
            return this
        }

        fun addDataSets(dataSets: List<Any>): Builder {
            dataSets.forEach { addDataSet(it) }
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
            limitLines.forEach { addHorizontalLimitLine(it) }
            return this
        }

        fun addLegend(legend: LegendEntry): Builder {
            legends.add(legend)
            return this
        }

        fun addLegends(legends: List<LegendEntry>): Builder {
            this.legends.addAll(legends)
            return this
        }

        fun setAnimationX(duration: Int): Builder {
            chart.animateX(duration)
            return this
        }

        fun setValueFormatter(formatter: ValueFormatter): Builder {
            chart.xAxis.valueFormatter = formatter
            return this
        }

        fun setXMinimum(minimum: Float?): Builder {
            xMinimum = minimum
            return this
        }

        fun setXMaximum(maximum: Float?): Builder {
            xMaximum = maximum
            return this
        }

        fun setYMinimum(minimum: Float?): Builder {
            yMinimum = minimum
            return this
        }

        fun setYMaximum(maximum: Float?): Builder {
            yMaximum = maximum
            return this
        }

        fun build(): FSCombinedChart {
            return FSCombinedChart(buildChart())
        }

        private fun buildChart(): CombinedChart {
            // With no entries in either holder, the axis bounds and chart data are left untouched,
            // but the legend, view attachment and refresh below still run.
            if (lineData.entryCount != 0 || barData.entryCount != 0){
                if (xMinimum != null) {
                    // The elvis fallback is needed because a mutable property cannot be smart-cast
                    // after the null check; it is not reached here.
                    chart.xAxis.axisMinimum = xMinimum ?: 0F
                } else {
                    // Floor and ceil widen the x range to whole numbers, so data spanning 0.4 to
                    // 6.2 gives an axis from 0 to 7.
                    chart.xAxis.axisMinimum = floor(min(lineData.xMin, barData.xMin))
                }

                if (xMaximum != null) {
                    chart.xAxis.axisMaximum = xMaximum ?: 0F
                } else {
                    chart.xAxis.axisMaximum = ceil(max(lineData.xMax, barData.xMax))
                }

                if (yMinimum != null) {
                    chart.axisLeft.axisMinimum = yMinimum ?: 0F
                } else {
                    chart.axisLeft.axisMinimum = axisYMinOffset(min(lineData.yMin, barData.yMin))
                }
                if (yMaximum != null) {
                    chart.axisLeft.axisMaximum = yMaximum ?: 0F
                } else {
                    chart.axisLeft.axisMaximum = axisYMaxOffset(max(lineData.yMax, barData.yMax))
                }

                // Both holders are attached, so lines and bars draw on one chart.
                combinedData.setData(lineData)
                combinedData.setData(barData)

                chart.data = combinedData
            }
            chart.legend.setCustom(legends)
            view?.let { this.addChartToView(chart, it) }
            chart.notifyDataSetChanged()
            return chart
        }

        private fun addChartToView(chart: Chart<*>, view: ViewGroup) {
            view.addView(chart)
            chart.layoutParams.let { params ->
                params.height = context.resources.getDimension(R.dimen.default_chart_height).toInt() - 24
                chart.layoutParams = params
            }
        }

        // Pads the y-axis maximum by a margin that depends on the value's magnitude.
        private fun axisYMaxOffset(value: Float): Float {
            // Ranges are checked top-down: 500 gains 0.8% to 504, 50 gains 30% to 65, and 0
            // becomes 1. Values above 10000, in (0, 1] or negative take the else branch, so -10
            // rises to -7.
            return when {
                value <= 10000 && value > 1200 -> value + value * 0.3f
                value <= 1200 && value > 320 -> value + value * 0.008f
                value <= 320 && value > 80 -> value + value * 0.1f
                value <= 80 && value > 40 -> value + value * 0.3f
                value <= 40 && value > 20 -> value + value * 0.5f
                value <= 20 && value > 10 -> value + value * 0.3f
                value <= 10 && value > 1 -> value + value * 0.4f
                value == 0f -> value + 1
                else -> value + abs(value) * 0.3f
            }
        }

        // Lowers the y-axis minimum by a margin that depends on the value's magnitude.
        private fun axisYMinOffset(value: Float): Float {
            // Any value up to 5, including zero and negatives, drops by exactly 1 (0 to -1, -10 to
            // -11). 100 drops 8% to 92, and values above 1200 lose 30%, so 2000 becomes 1400.
            return when {
                value <= 1200 && value > 320 -> value - value * 0.008f
                value <= 320 && value > 160 -> value - value * 0.09f
                value <= 160 && value > 80 -> value - value * 0.08f
                value <= 80 && value > 40 -> value - value * 0.3f
                value <= 40 && value > 20 -> value - value * 0.5f
                value <= 20 && value > 5 -> value - value * 0.2f
                value <= 5 -> value - 1
                else -> value - value * 0.3f
            }
        }
    }
}
