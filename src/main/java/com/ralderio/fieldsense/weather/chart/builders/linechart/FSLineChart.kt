/*
 * Builds an MPAndroidChart LineChart through a fluent builder and wraps the result in FSLineChart.
 * The Builder creates and configures its chart up front. Some setters write straight to that
 * chart, while others store values (data sets, legends, target view, axis bounds) that build
 * applies later. build derives any axis bound not set by hand from the data's extent, padding the
 * y bounds, then attaches the legend, adds the chart to the view if one was given and refreshes
 * it.
 */
package com.ralderio.fieldsense.weather.chart.builders.linechart

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.charts.ConfiguresCharts
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Holds the finished chart; outside this class it is created only through Builder.build.
 */
class FSLineChart private constructor(
        val chart : LineChart
) {
    class Builder(private val context: Context) {

        private val chart : LineChart
                = LineChart(context)
        private val lineData = LineData()
        private val legends : MutableList<LegendEntry> = mutableListOf()
        private var view : ViewGroup? = null
        private var xMinimum : Float? = null
        private var xMaximum : Float? = null
        private var yMinimum : Float? = null
        private var yMaximum : Float? = null

        /**
         * Runs once per Builder, before any setter, so setters that touch the chart act on top of
         * the shared configuration.
         */
        init {
            ConfiguresCharts.configureLineChart(chart.context, chart)
        }

        /**
         * Sets with no values are dropped, so they never reach the chart or widen its extent.
         */
        fun addDataSet(dataSet: LineDataSet): Builder {
            if (dataSet.values.isNotEmpty()) {
                lineData.addDataSet(dataSet)
            }
            return this
        }

        fun addDataSets(dataSets: List<LineDataSet>): Builder {
            dataSets.forEach { dataSet ->
                addDataSet(dataSet)
            }
            return this
        }

        fun into(view: ViewGroup): Builder {
            this.view = view
            return this
        }

        /**
         * Limit lines go on the left axis, the same axis whose bounds build sets.
         */
        fun addHorizontalLimitLine(limitLine: LimitLine): Builder {
            chart.axisLeft.addLimitLine(limitLine)
            return this
        }

        fun addHorizontalLimitLines(limitLines: List<LimitLine>) : Builder {
            limitLines.forEach { limitLine ->
                chart.axisLeft.addLimitLine(limitLine)
            }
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

        fun setAnimationX(duration: Int) : Builder {
            chart.animateX(duration)
            return this
        }

        fun setValueFormatter(formatter: ValueFormatter) : Builder {
            chart.xAxis.valueFormatter = formatter
            return this
        }

        /**
         * Passing null clears a bound, so build computes it from the data instead.
         */
        fun setXMinimum(minimum: Float?) : Builder {
            xMinimum = minimum
            return this
        }

        fun setXMaximum(maximum: Float?) : Builder {
            xMaximum = maximum
            return this
        }

        fun setYMinimum(minimum: Float?) : Builder {
            yMinimum = minimum
            return this
        }

        fun setYMaximum(maximum: Float?) : Builder {
            yMaximum = maximum
            return this
        }

        fun build() : FSLineChart {
            return FSLineChart(buildChart())
        }

        private fun buildChart() : LineChart {
            // With no entries, neither axis bounds nor data are set; the legend, view and refresh
            // below still run.
            if (lineData.entryCount != 0) {
                // Without a manual bound the x range snaps outward to whole numbers, so data from
                // 0.4 to 5.2 gives an axis from 0 to 6.
                xMinimum?.let {
                    chart.xAxis.axisMinimum = it
                } ?: run {
                    chart.xAxis.axisMinimum = floor(lineData.xMin)
                }

                xMaximum?.let {
                    chart.xAxis.axisMaximum = it
                } ?: run {
                    chart.xAxis.axisMaximum = ceil(lineData.xMax)
                }

                yMinimum?.let {
                    chart.axisLeft.axisMinimum = it
                } ?: run {
                    chart.axisLeft.axisMinimum = axisYMinOffset(lineData.yMin)
                }

                yMaximum?.let {
                    chart.axisLeft.axisMaximum = it
                } ?: run {
                    chart.axisLeft.axisMaximum = axisYMaxOffset(lineData.yMax)
                }

                chart.data = lineData
            }

            // The custom entries replace the legend the chart would derive from its data sets, and
            // they are set even when the list is empty.
            chart.legend.setCustom(legends)
            view?.let { addChartToView(chart, it) }
            chart.notifyDataSetChanged()


            return chart
        }

        /**
         * Layout params are read after addView because the parent supplies defaults when the chart
         * has none; the height becomes the default chart dimension in pixels minus 24.
         */
        @SuppressLint("PrivateResource")
        private fun addChartToView(chart: Chart<*>, view: ViewGroup) {
            view.addView(chart)
            val layoutParams = chart.layoutParams
            layoutParams.height = context.resources.getDimension(
                    R.dimen.default_chart_height).toInt() - 24
            chart.layoutParams = layoutParams
        }

        /**
         * Pads the y maximum by a fraction that depends on its band: 500 gives 504, 50 gives 65, 0
         * gives 1 and -10 gives -7. Values above 1200 up to 10000, exactly 1, and values between 0
         * and 1 all take the 30% default.
         */
        private fun axisYMaxOffset(value: Float) : Float {
            return when {
                value > 10000.0 && value > 1200 -> value + (0.3f * value)
                value <= 1200 && value > 320 -> value + (0.008f * value)
                value <= 320 && value > 80 -> value + (0.1f * value)
                value <= 80 && value > 40 -> value + (0.3f * value)
                value <= 40 && value > 20 -> value + (0.5f * value)
                value <= 20 && value > 10 -> value + (0.3f * value)
                value <= 10 && value > 1 -> value + (0.4f * value)
                value == 0f -> value + 1
                value < 0 -> value + (-0.3f * value)
                else -> value + (0.3f * value)
            }
        }

        /**
         * Lowers the y minimum in the same way: 100 gives 92 and 30 gives 15. Anything at or below
         * 5, negatives included, drops by exactly 1. Only values above 1200 reach the 30% default.
         */
        private fun axisYMinOffset(value: Float) : Float {
            return when {
                value <= 1200 && value > 320 -> value - (0.008f * value)
                value <= 320 && value > 160 -> value - (0.09f * value)
                value <= 160 && value > 80 -> value - (0.08f * value)
                value <= 80 && value > 40 -> value - (0.3f * value)
                value <= 40 && value > 20 -> value - (0.5f * value)
                value <= 20 && value > 5 -> value - (0.2f * value)
                value <= 5 -> value - 1
                else -> value - (0.3f * value)
            }
        }
    }
}
