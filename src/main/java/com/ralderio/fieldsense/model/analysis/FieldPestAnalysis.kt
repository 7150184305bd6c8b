/*
 * Builds a pest analysis from its transfer object, keeping the overview, the thresholds that carry
 * a risk, and the weather history points. createChart turns those points into an MPAndroidChart
 * line chart. It scales time into bucket units and splits the curve into separately coloured data
 * sets wherever the value crosses a threshold. It then adds start and end marker points and draws
 * dashed limit lines between risk bands. The private helpers treat the threshold list as upper
 * bounds in list order: a value belongs to the first threshold whose value exceeds it, and a value
 * above all of them falls to the last threshold or to index -1.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.repository.service.FieldPestAnalysisTO
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.ralderio.fieldsense.weather.WeatherChartFactory
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSChartBuilderPointData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import java.io.Serializable

open class FieldPestAnalysis(to: FieldPestAnalysisTO) : Serializable {
    var overview: FieldAnalysisPestOverview? = null
    /**
     * Only thresholds whose transfer risk is non-null are kept, so the helpers below read
     * risk.colorRes without a null check.
     */
    var thresholds: List<FieldAnalysisPestThreshold> = emptyList()
    /**
     * createChart reads the first and last points as the start and end of the time range, so these
     * are expected in time order.
     */
    var values: List<WeatherHistoryPoint> = emptyList()

    init {
        val overviewTo = to.overview
        if (overviewTo != null) {
            overview = FieldAnalysisPestOverview(overviewTo)
        }
        thresholds = to.thresholds
            .filter { it.risk != null }
            .map { FieldAnalysisPestThreshold(it) }
        values = to.values
    }

    fun hasMultipleGenerations(): Boolean {
        val generations = thresholds.distinctBy { it.generation }
        return false
    }

    fun getCurrentCropRisk(): PestRisk? = overview?.risk

    /**
     * Collects the distinct risks in threshold order, keeping only the first occurrence of each.
     */
    fun getRisks(): List<PestRisk> = arrayListOf<PestRisk>().apply {
        thresholds.forEach {
            if (!contains(it.risk)) {
                add(it.risk)
            }
        }
    }

    var chart: Chart<*>? = null

    /**
     * Returns null, leaving the chart untouched, when there is no overview, no values, or fewer
     * than two buckets; otherwise fills and shows the given chart and returns it.
     */
    fun createChart(context: Context, chart: LineChart, factory: WeatherChartFactory): LineChart? {
        val overview = overview ?: return null
        if (values.isEmpty()) return null

        val minTime = values.first().timestamp
        val maxTime = values.last().timestamp

        val buckets = WeatherHistoryConstants.getBuckets(minTime, maxTime)
        val bucketsSize = buckets.size
        // At least two buckets are needed for a usable x range; with one or none the chart is not
        // built.
        if (bucketsSize - 1 <= 0) return null

        val bucketWidth = WeatherHistoryConstants.getBucketWidth(minTime, maxTime)
        val minX = minTime.millis.toFloat()
        val bucketDuration = bucketWidth.width

        // X positions are measured in bucket widths from minTime, so the axis runs from 0 to the
        // bucket count and each label index lines up with a bucket.
        chart.xAxis.axisMaximum = bucketsSize.toFloat()
        chart.xAxis.axisMinimum = 0f

        val xStringValues = WeatherHistoryConstants.getXStringValuesFromDates(buckets, minTime, maxTime)

        chart.xAxis.valueFormatter = StringAxisValueFormatter(xStringValues)

        val lineDataSets = arrayListOf<LineDataSet>()

        var entries = arrayListOf<Entry>()
        var previousBucketIndex: Int? = null
        // Walks the points in order, growing one data set while the value stays in the same
        // threshold band and closing it with interpolated crossing points when the band changes.
        // Points with a null value are skipped and do not update the band.
        for (point in values) {
            val value = point.floatValue ?: continue
            val currentEntry = Entry(
                (point.timestamp.millis - minX) / bucketDuration,
                value
            )
            val lastEntry = entries.lastOrNull()
            val currentBucketIndex = getCurrentBucketIndex(value)
            // The first valued point has no previous band, so it always starts the current data
            // set.
            if (isSameBucket(previousBucketIndex, currentBucketIndex)) {
                entries.add(currentEntry)
            } else {
                if (lastEntry != null) {
                    // Example with thresholds 10 and 20: last entry (0, 5) and current (2, 25)
                    // give crossings (0.5, 9.99) and (1.5, 19.99).
                    val intersectionEntries = getIntersectionValue(currentEntry, lastEntry)
                    // With several crossings only the first and last are used: the current set
                    // closes at the first crossing, and a short set joins the first and last
                    // crossings, coloured by the last one's band.
                    if (intersectionEntries.size > 1) {
                        entries.add(intersectionEntries.first())
                        lineDataSets.add(
                            ConfiguresDataSets.configureLineDataSet(
                                LineDataSet(entries, ""),
                                getColorForValue(context, entries.last().y)
                            )
                        )
                        entries = arrayListOf(entries.last(), intersectionEntries.last())
                        lineDataSets.add(
                            ConfiguresDataSets.configureLineDataSet(
                                LineDataSet(entries, ""),
                                getColorForValue(context, entries.last().y)
                            )
                        )
                    } else if (intersectionEntries.size == 1) {
                        entries.add(intersectionEntries.first())
                        lineDataSets.add(
                            ConfiguresDataSets.configureLineDataSet(
                                LineDataSet(entries, ""),
                                getColorForValue(context, entries.last().y)
                            )
                        )
                    }
                    // The next data set starts from the last crossing point (or the last entry
                    // when there was none), so consecutive sets join without a gap.
                    entries.lastOrNull()?.let { entries = arrayListOf(it, currentEntry) }
                }
            }
            previousBucketIndex = currentBucketIndex
        }
        // Flushes the open data set; its colour comes from its final y value.
        if (entries.isNotEmpty()) {
            lineDataSets.add(
                ConfiguresDataSets.configureLineDataSet(
                    LineDataSet(entries, ""),
                    getColorForValue(context, entries.last().y)
                )
            )
        }

        val lineData = LineData()

        if (lineDataSets.isNotEmpty()) {
            lineDataSets.forEach { dataSet ->
                lineData.addDataSet(dataSet)
            }

            val firstDataSet = lineDataSets.first()
            val lastDataSet = lineDataSets[lineDataSets.lastIndex]

            // The factory builds single-point data sets for the first and last history points,
            // which become start and end markers coloured like the first and last line segments.
            val fromPointDataSet = factory.createLineDataSet(
                listOf(values.first()),
                minTime,
                bucketWidth.width
            )

            val toPointDataSet = factory.createLineDataSet(
                listOf(values.last()),
                minTime,
                bucketWidth.width
            )

            val fromPointData = FSChartBuilderPointData(
                fromPointDataSet.getEntryForIndex(0),
                firstDataSet.color
            )

            val toPointData = FSChartBuilderPointData(
                toPointDataSet.getEntryForIndex(0),
                lastDataSet.color
            )

            lineData.addDataSet(ConfiguresDataSets.configurePointDataSet(fromPointData))
            lineData.addDataSet(ConfiguresDataSets.configurePointDataSet(toPointData))
        }

        val thresholdsCount = thresholds.size
        // Draws one dashed line per pair of neighbouring thresholds, at the lower threshold's
        // value in the upper threshold's risk colour. Example: thresholds 10, 20, 30 give lines at
        // 10 and 20; the top threshold's value gets no line.
        for (i in 0 until thresholdsCount) {
            if (i <= 0) continue
            val previousThreshold = thresholds[i - 1]
            val currentThreshold = thresholds[i]
            val leftYAxix = chart.axisLeft
            val limitLine = LimitLine(previousThreshold.value, "")
            limitLine.lineColor = ContextCompat.getColor(context, currentThreshold.risk.colorRes)
            limitLine.enableDashedLine(10f, 10f, 0f)
            leftYAxix.addLimitLine(limitLine)
        }

        // An empty custom legend hides the automatic legend of unlabelled data sets.
        chart.legend.setCustom(emptyList())
        chart.axisLeft.axisMinimum = 0f

        chart.data = lineData
        // Resets zoom and pan so the new data is shown in full.
        chart.fitScreen()

        chart.visibility = View.VISIBLE

        return chart
    }

    /**
     * Picks the colour of the band that holds value, falling back to the last threshold when value
     * is not below any threshold value.
     */
    private fun getColorForValue(context: Context, value: Float): Int {
        (thresholds.firstOrNull {
            value < it.value
        } ?: thresholds.last()).let {
            return ContextCompat.getColor(context, it.risk.colorRes)
        }
    }

    /**
     * Returns the index of the first threshold above value, or -1 when none is. Example with
     * thresholds 10 and 20: 15 gives 1, and 25 gives -1.
     */
    private fun getCurrentBucketIndex(value: Float): Int {
        var i = 0
        thresholds.forEach {
            if (value < it.value) return i
            i++
        }
        return -1
    }

    private fun isSameBucket(prevIndex: Int?, currentIndex: Int): Boolean {
        return prevIndex == null || prevIndex == currentIndex
    }

    /**
     * Finds where the straight segment from lastEntry to currentEntry crosses threshold values, in
     * the order met along x. Each crossing is nudged 0.01 back toward the side it comes from, so
     * colouring by that y still picks the band being left.
     */
    private fun getIntersectionValue(currentEntry: Entry, lastEntry: Entry): List<Entry> {
        val entries = arrayListOf<Entry>()
        if (currentEntry.y > lastEntry.y) {
            getIntersections(lastEntry.y, currentEntry.y).forEach {
                entries.add(
                    Entry(
                        getValX(
                            it,
                            lastEntry.y,
                            currentEntry.y,
                            lastEntry.x,
                            currentEntry.x
                        ), it - 0.01f
                    )
                )
            }
        } else {
            // Reversing puts the crossings in falling order, which is the order a falling segment
            // meets them.
            getIntersections(currentEntry.y, lastEntry.y).asReversed().forEach {
                entries.add(
                    Entry(
                        getValX(
                            it,
                            lastEntry.y,
                            currentEntry.y,
                            lastEntry.x,
                            currentEntry.x
                        ), it + 0.01f
                    )
                )
            }
        }
        return entries
    }

    /**
     * Both bounds are exclusive, so a value lying exactly on a threshold yields no crossing.
     */
    private fun getIntersections(yMin: Float, yMax: Float): List<Float> {
        return arrayListOf<Float>().apply {
            thresholds.forEach {
                if (yMin < it.value && yMax > it.value) {
                    add(it.value)
                }
            }
        }
    }

    /**
     * Linear interpolation on the line through (xMin, yMin) and (xMax, yMax); it also works when
     * yMin is the larger value. Example: valY 10 between (0, 25) and (2, 5) gives x = 1.5.
     */
    private fun getValX(valY: Float, yMin: Float, yMax: Float, xMin: Float, xMax: Float): Float {
        return (((valY - yMin) * (xMax - xMin)) / (yMax - yMin)) + xMin
    }
}
