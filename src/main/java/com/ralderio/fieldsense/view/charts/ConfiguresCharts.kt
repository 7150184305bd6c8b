/*
 * Applies one shared look and set of touch behaviour to MPAndroidChart line, bar and combined
 * charts. Each public entry point first runs the private configure, which sets up the legend,
 * gestures, no-data text, both axes and a custom x-axis renderer, and then layers its own
 * type-specific settings on top. That order matters because the later calls override the shared
 * defaults, for example the scaling and drag flags and the axis spacing. The installed renderer
 * draws every x-axis label that contains newlines as several stacked lines.
 */
package com.ralderio.fieldsense.view.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class ConfiguresCharts {

    companion object {
        /**
         * Black at alpha 40 out of 255, so grid lines come out as a faint translucent grey over
         * any background.
         */
        private val gridColor = Color.argb(40, 0, 0, 0)
        private val textSize = 10f
        private val gridLinesWidth = 0.5f
        private val animationTimeMillis = 500

        // Draws chart axis labels on multiple lines, splitting the label at each '\n'.
        private fun customXAxisRenderer(viewPortHandler: ViewPortHandler, xAxis: XAxis, trans: Transformer): XAxisRenderer {
            // The anonymous subclass keeps all of XAxisRenderer's behaviour and replaces only how
            // each label is drawn.
            return object : XAxisRenderer(viewPortHandler, xAxis, trans) {

                override fun drawLabel(c: Canvas, formattedLabel: String, x: Float, y: Float, anchor: MPPointF, angleDegrees: Float) {
                    // Trailing empty pieces are dropped, so "Mon\n12\n" gives two lines, "Mon" and
                    // "12". An empty label gives an empty array, and nothing is drawn for it.
                    val lines = formattedLabel.split(Regex("\n")).dropLastWhile { it.isEmpty() }.toTypedArray()

                    if (lines.isNotEmpty()) {
                        // Draw first line
                        Utils.drawXAxisValue(c, lines[0], x, y, mAxisLabelPaint, anchor, angleDegrees)

                        // Draw lines below first.
                        for (i in 1..lines.size - 1) {
                            // Each extra line moves down by one label text height. With a paint
                            // text size of 10, line index 2 is drawn at y + 20. The loop does not
                            // run for single-line labels.
                            Utils.drawXAxisValue(c, lines[i], x, y + mAxisLabelPaint.textSize * i, mAxisLabelPaint, anchor, angleDegrees)
                        }
                    }
                }
            }
        }

        /**
         * Holds the settings that all three chart types share. The public configure methods call
         * it before their own settings so they can override these defaults.
         */
        private fun configure(context: Context, chart: BarLineChartBase<*>) {

            chart.legend.apply {
                // Handing the legend a custom entry list, here an empty one, stops it from listing
                // entries built from the data sets.
                setCustom(emptyList())
                setWordWrapEnabled(true)
                typeface = boldFont
                isEnabled = true
                setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
            }

            chart.apply {
                setHighlightPerTapEnabled(false)
                setDrawMarkers(false)
                setPinchZoom(true)
                setDoubleTapToZoomEnabled(false)
                setDragXEnabled(true)
                setHighlightPerDragEnabled(false)
                setKeepPositionOnRotation(false)
                setAutoScaleMinMaxEnabled(false)
                // This text and styling show whenever the chart has no data set on it.
                setNoDataText(context.getString(R.string.general__insufficient_data_to_show))
                setNoDataTextTypeface(regularFont)
                setNoDataTextColor(ContextCompat.getColor(context, R.color.md_red_A700))
                description.apply { isEnabled = false }
                xAxis.apply {
                    this.position = XAxis.XAxisPosition.BOTTOM
                    this.setDrawGridLines(true)
                    this.setDrawLabels(true)
                    this.gridLineWidth = gridLinesWidth
                    this.gridColor = ConfiguresCharts.gridColor
                    this.setCenterAxisLabels(false)
                    this.setDrawLimitLinesBehindData(true)
                    this.setAvoidFirstLastClipping(false)
                    this.xOffset = 0f
                    // A granularity of 1 keeps x-axis label steps at whole units even when the
                    // chart is zoomed in.
                    this.granularity = 1f
                }

                // The renderer is built from the chart's own view-port handler, its x axis and the
                // left-axis transformer, so multi-line labels are placed in the same coordinate
                // space as the default renderer.
                this.setXAxisRenderer(customXAxisRenderer(viewPortHandler, xAxis, getTransformer(YAxis.AxisDependency.LEFT)))

                this.axisLeft.apply {
                    setDrawGridLines(true)
                    gridLineWidth = gridLinesWidth
                    setTextSize(ConfiguresCharts.textSize)
                    gridColor = ConfiguresCharts.gridColor
                }

                // Hidden for every chart type here. Data sets are bound to the left axis.
                axisRight.apply {
                    this.isEnabled = false
                }
            }
        }

        fun configureLineChart(context: Context, chart: LineChart) {
            configure(context, chart)
            chart.apply {
                setDragEnabled(true)
                setScaleYEnabled(true)
                setScaleXEnabled(true)
                setDragYEnabled(true)


                axisLeft.apply {
                    // Axis spacing is a percentage of the data range. With values from 0 to 100,
                    // about 30 units of headroom are added above and 10 below.
                    spaceBottom = 10f
                    spaceTop = 30f
                }

                axisRight.apply {
                    setDrawGridLines(false)
                    gridLineWidth = gridLinesWidth
                    setTextSize(ConfiguresCharts.textSize)
                    gridColor = ConfiguresCharts.gridColor
                    spaceBottom = 10f
                    spaceTop = 30f
                }
            }
        }

        fun configureBarChart(context: Context, chart: BarChart) {
            configure(context, chart)

            chart.apply {
                setDragEnabled(true)
                // Vertical scaling stays off, so pinch zoom only stretches the bar chart
                // horizontally.
                setScaleYEnabled(false)
                setDrawValueAboveBar(true)
                setFitBars(false)
                animateX(500)

                axisLeft.apply {
                    // The zero floor keeps bars rooted at the baseline. The 40% top space leaves
                    // room for values drawn above the bars, so a maximum of 50 gives an axis top
                    // near 70.
                    spaceTop = 40f
                    axisMinimum = 0f
                }
            }
        }

        fun configureCombinedChart(context: Context, chart: CombinedChart) {
            configure(context, chart)

            chart.apply {
                // Uses the same gesture and axis spacing as the line chart, and also keeps value
                // labels above any bars.
                setDragEnabled(true)
                setScaleYEnabled(true)
                setScaleXEnabled(true)
                setDragYEnabled(true)
                setDrawValueAboveBar(true)

                axisLeft.apply {
                    spaceBottom = 10f
                    spaceTop = 30f
                }

                axisRight.apply {
                    setDrawGridLines(false)
                    gridLineWidth = gridLinesWidth
                    setTextSize(ConfiguresCharts.textSize)
                    gridColor = ConfiguresCharts.gridColor
                    spaceBottom = 10f
                    spaceTop = 30f
                }
            }
        }
    }
}
