/*
 * Builds and fills charting-library views for weather history cards, mainly a line chart for a
 * sowing analysis. Cards come from layouts and charts are configured through ConfiguresCharts;
 * callers then attach charts with addChartToView. setSowingAnalysisLineData sets up a daily x-axis
 * from the sowing start, splits each point list into colored segments by SowingState with
 * createMultiColoredLineDataSet2, and adds vertical limit lines where the state changes. X values
 * are elapsed milliseconds since a start time divided by a range, and y-axis bounds are padded by
 * the axisYMaxOffset and axisYMinOffset tables.
 */
package com.ralderio.fieldsense.weather

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.weather.CreatesLimitlines
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.analysis.SowingState
import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.view.charts.ConfiguresCharts
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSChartBuilderPointData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import org.joda.time.DateTime
import kotlin.math.max

/**
 * Uses the activity to inflate card layouts, construct charts and resolve colors and strings.
 */
class WeatherChartFactory(private val activity: Activity) {

    val unitConverter: UnitConverter = UnitConverter.getInstance(activity)

    /**
     * Inflated with attachToRoot false, so the caller must add the card to a parent.
     */
    fun createCard(parent: ViewGroup): CardView {
        val newCard =
                activity.layoutInflater.inflate(R.layout.default_card_view, parent, false) as CardView
        newCard.visibility = View.VISIBLE
        return newCard
    }

    fun createWindCard(parent: ViewGroup): CardView {
        val newCard =
                activity.layoutInflater.inflate(R.layout.history_wind_card_view, parent, false) as CardView
        newCard.visibility = View.VISIBLE
        return newCard
    }

    /**
     * The chart is added before its layout params are read, so the parent has given it params to
     * change.
     */
    fun addChartToView(chart: Chart<*>, view: ViewGroup) {
        view.addView(chart)
        val layoutParams = chart.layoutParams
        // getDimension returns pixels; the value is truncated to an Int and then 24 pixels are
        // subtracted, so 200.7 gives 176.
        layoutParams.height = FieldSenseApplication.instance.applicationContext.resources
                .getDimension(R.dimen.default_chart_height).toInt() - 24
        chart.layoutParams = layoutParams
    }

    /**
     * Returns a configured chart that is not yet attached to any view.
     */
    fun createRainChart(): BarChart {
        val chart = BarChart(activity)
        ConfiguresCharts.configureBarChart(activity, chart)
        return chart
    }

    fun createLineChart(): LineChart {
        val chart = LineChart(activity)
        ConfiguresCharts.configureLineChart(activity, chart)
        return chart
    }

    fun createCombinedChart(): CombinedChart {
        val chart = CombinedChart(activity)
        ConfiguresCharts.configureCombinedChart(activity, chart)
        return chart
    }

    /**
     * Draws the sowing temperature history with per-state colors, an optimal-temperature line and
     * point markers, or shows a no-data message.
     */
    fun setSowingAnalysisLineData(chart: LineChart,
                                  weatherChart: WeatherChart, analysisItem: SowingAnalysis) {
        val start = analysisItem.cropSowing.startDate

        val optimalWhen = analysisItem.getOptimalDateTime()
        // Ends now once the stable count reaches the crop's stability; otherwise two days after
        // the optimal date if there is one, else now.
        val endDate = when {
            analysisItem.stable >= analysisItem.cropSowing.stability -> DateTime.now()
            optimalWhen != null -> optimalWhen.plusDays(2)
            else -> DateTime.now()
        }

        // Only the first WeatherChart entry decides the branch: null shows the no-data text, and
        // an empty list leaves the chart unchanged.
        val chartData = weatherChart.data.firstOrNull()?.data
        // Has data to show.
        if (chartData != null) {
            if (chartData.isNotEmpty()) {
                val bucketWidth = BucketWidth.DAILY
                val buckets = WeatherHistoryConstants.getBucketsFromWidth(bucketWidth, start, endDate)
                // At least two buckets are needed before anything is drawn.
                val bucketSize = buckets.size - 1

                if (bucketSize > 0) {
                    // The x-axis spans one unit per bucket, labelled with strings built from the
                    // bucket dates.
                    chart.xAxis.axisMaximum = buckets.size.toFloat()
                    chart.xAxis.axisMinimum = 0f
                    chart.xAxis.valueFormatter = StringAxisValueFormatter(
                        WeatherHistoryConstants.getXStringValuesFromDates(
                            buckets,
                            start,
                            endDate
                        ))

                    val limitLinesCreator = CreatesLimitlines()

                    // Average line at the optimal temperature
                    chart.axisLeft.addLimitLine(
                        limitLinesCreator.getAverageLine(analysisItem.cropSowing.optimalTemperature, R.color.md_black_1000)
                    )

                    val watchedData = LineData()
                    // Every entry and non-empty sublist is drawn, not only the first. A sublist's
                    // point markers are added only when it produced line segments.
                    weatherChart.data.forEach { it.data?.forEach {subList ->
                        if (subList.isNotEmpty()) {
                            val datas = createMultiColoredLineDataSet2(
                                activity, chart, subList, analysisItem,
                                start.millis, bucketWidth.width
                            )
                            if (datas.first.isNotEmpty()) {
                                datas.first.forEach { watchedData.addDataSet(it) }
                                datas.second.forEach { watchedData.addDataSet(it) }
                            }
                        }
                    }}
                    // Bounds come from the combined data, padded by the offset tables.
                    chart.axisLeft.axisMinimum = axisYMinOffset(watchedData.yMin)
                    chart.axisLeft.axisMaximum = axisYMaxOffset(watchedData.yMax)

                    if (analysisItem != null) {
                        chart.xAxis.axisMinimum = 0f
                        // Keeps the optimal-temperature line in view. With yMax 18, the padded max
                        // is 23.4, so an optimal of 25 raises the axis to 27.
                        chart.axisLeft.axisMaximum = max(axisYMaxOffset(watchedData.yMax),
                            (analysisItem.cropSowing.optimalTemperature + 2f))
                    }

                    chart.data = watchedData
                    // Recomputes the data's min and max after the sets were added.
                    watchedData.notifyDataChanged()
                    chart.visibility = View.VISIBLE

                    // Zooms in on the most recent entries
                    watchedData.dataSets.lastOrNull()?.let {
                        val lastEntry = it.getEntryForIndex(it.entryCount - 1)
                        lastEntry?.let {
                            chart.zoom(3f, 1f, watchedData.xMax, it.y, YAxis.AxisDependency.LEFT)
                        }
                    }
                }
            }
        } else {
            // Clears old data and resets any zoom so the error text or the generic
            // insufficient-data text is shown.
            chart.data = null
            val errorString = weatherChart.errorString
            if (errorString != null) {
                chart.setNoDataText(activity.getString(errorString))
            } else {
                chart.setNoDataText(activity.getString(R.string.general__insufficient_data_to_show))
            }
            chart.fitScreen()
            chart.visibility = View.VISIBLE
        }
    }

    /**
     * X is (timestamp − since) / range, and every point must have a non-null floatValue because of
     * the !! operator.
     */
    fun createLineDataSet(points: List<WeatherHistoryPoint>, since: DateTime,
                          range: Long): LineDataSet {
        val dataPoints = points.asSequence()
                .map { Entry((it.timestamp.millis.toFloat() - since.millis.toFloat()) / range, it.floatValue!!) }
                .toList()
        return LineDataSet(dataPoints, "")
    }

    /**
     * Walks the points in time order and classifies each with analysisItem.analyse. Entries gather
     * into one segment while the state stays the same. A state change closes the segment with a
     * bridge entry, colored by the old state, and the next segment starts from that same entry so
     * the line stays continuous.
     */
    private fun createMultiColoredLineDataSet2(ctx: Context, chart: LineChart,
                                               points: List<WeatherHistoryPoint>, analysisItem: SowingAnalysis,
                                               start: Long, range: Long): Pair<List<LineDataSet>, List<LineDataSet>> {
        val lineDataList = ArrayList<LineDataSet>()
        val pointDataList = ArrayList<LineDataSet>()
        var entriesList = mutableListOf<Entry>()
        // Keyed by state, so each state keeps at most one x-axis limit line and a later transition
        // into it replaces the earlier one.
        val filter = mutableMapOf<SowingState, LimitLine?>()

        var last: SowingState? = null

        val limitLinesCreator = CreatesLimitlines()

        // Points without a value are skipped and do not change last.
        points.map {
            val yPoint: Float? = it.floatValue
            if (yPoint != null) {
                val point = analysisItem.analyse(it)
                var newEntry: Entry? = null
                // Point in same bucket as last
                if (isSameBucket2(point, last)) {
                    val x: Float = (it.timestamp.millis.toFloat() - start) / range
                    newEntry = Entry(x, yPoint)
                    // A bucket change happened
                } else if (last != null) {
                    val lastEntry = entriesList.lastOrNull()
                    // Has entries, bridge to the new state
                    if (lastEntry != null) {
                        val x: Float = (it.timestamp.millis.toFloat() - start) / range
                        newEntry = Entry(x, yPoint)
                        val midEntry: Entry
                        // Leaving a suitable/optimal state: bridge at the optimal date
                        if ((last == SowingState.SUITABLE || last == SowingState.OPTIMAL) &&
                            analysisItem.getOptimalDateTime() != null) {
                            val midX = (analysisItem.getOptimalDateTime()!!.millis.toFloat() - start) / range
                            midEntry = Entry(midX, getValY(midX, lastEntry.y, newEntry.y, lastEntry.x, newEntry.x))
                            // Otherwise bridge where the line crosses the optimal temperature
                        } else {
                            // X is where the segment crosses the optimal temperature: optimal 12
                            // between (2,10) and (4,14) gives x 3.
                            val valx = getValX(
                                    analysisItem.cropSowing.optimalTemperature, lastEntry.y, newEntry.y,
                                    lastEntry.x, newEntry.x)
                            midEntry = Entry(valx, analysisItem.cropSowing.optimalTemperature)
                            // Also marks the optimal date with an OPTIMAL-colored limit line.
                            analysisItem.getOptimalDateTime()?.let { optimalDateTime ->
                                val rangedX = (optimalDateTime.millis.toFloat() - start) / range
                                filter[SowingState.OPTIMAL] = limitLinesCreator.getAverageLine(rangedX, SowingState.OPTIMAL.colorRes)
                            }
                            // Important: The sequence IS time based, don't separate the adds
                        }
                        entriesList.add(midEntry)
                        // Marks the transition with a vertical line in the new state's color.
                        filter[point] = limitLinesCreator.getAverageLine(midEntry.x, point.colorRes)

                        lineDataList.add(ConfiguresDataSets.configureLineDataSet(LineDataSet(entriesList, ""),
                                ContextCompat.getColor(ctx, last!!.colorRes)))

                        // The new segment starts at the bridge entry, so adjacent segments share
                        // one point.
                        entriesList = mutableListOf()
                        entriesList.add(midEntry)
                    }
                }

                if (newEntry != null) {
                    entriesList.add(newEntry)

                    // Only mark the sowing start date and the first and last points
                    if ((it.timestamp.isAfter(analysisItem.cropSowing.startDate) ||
                                it.timestamp.isEqual(analysisItem.cropSowing.startDate))
                        && (it.timestamp.isEqual(analysisItem.cropSowing.startDate) ||
                                it.timestamp.isEqual(points.first().timestamp) || it.timestamp.isEqual(points.last().timestamp))
                    ) {
                        val pointData = FSChartBuilderPointData(newEntry,
                            ContextCompat.getColor(ctx, point.colorRes))
                        pointDataList.add(ConfiguresDataSets.configurePointDataSet(pointData))
                    }
                }
                last = point
            }
        }

        // Flushes the segment still open after the loop, colored by the final state.
        if (last != null && entriesList.isNotEmpty()) {
            lineDataList.add(ConfiguresDataSets.configureLineDataSet(LineDataSet(entriesList, ""),
                ContextCompat.getColor(ctx, last!!.colorRes)))
        }

        // Limit lines are added to the chart's x-axis here, not returned with the data sets.
        filter.values.forEach { it?.let { chart.xAxis.addLimitLine(it) } }

        return Pair(lineDataList, pointDataList)
    }

    /**
     * Inverse linear interpolation: finds x for valY on the line from (xMin, yMin) to (xMax,
     * yMax).
     */
    private fun getValX(valY: Float, yMin: Float, yMax: Float, xMin: Float, xMax: Float): Float {
        return (((valY - yMin) * (xMax - xMin)) / (yMax - yMin) + xMin)
    }

    /**
     * Linear interpolation: finds y for valX on the same line.
     */
    private fun getValY(valX: Float, yMin: Float, yMax: Float, xMin: Float, xMax: Float): Float {
        return (((valX - xMin) * (yMax - yMin)) / (xMax - xMin) + yMin)
    }

    /**
     * True when there is no previous state yet or the state is unchanged.
     */
    private fun isSameBucket2(currentState: SowingState, prevState: SowingState?): Boolean {
        return (prevState == null || prevState == currentState)
    }

    /**
     * The first matching range decides the headroom: 500 falls in (320,1200] and gives 504, and 60
     * gives 78. Values of 1 or less, and values from 1200 to 10000, take the 30% default.
     */
    fun axisYMaxOffset(value: Float) = when {
        value > 10000 && value > 1200 ->    value +  .300f * value
        value <= 80   && value > 40 ->      value +  .300f * value
        value <= 20   && value > 10 ->      value +  .300f * value
        value <= 1200 && value > 320 ->     value +  .008f * value
        value <= 320  && value > 80 ->      value +  .100f * value
        value <= 40   && value > 20 ->      value +  .500f * value
        value <= 10   && value > 1 ->       value +  .400f * value
        else ->                             value +  .300f * value
    }

    /**
     * Lowers the axis minimum by a range-dependent share: 250 gives 227.5. Values of 5 or less
     * drop by exactly 1, so 3 gives 2, and values above 1200 drop by 30%.
     */
    fun axisYMinOffset(value: Float) = when {
        value <= 1200 && value > 320 ->   value -  .008f * value
        value <= 320  && value > 160 ->   value -  .090f * value
        value <= 160  && value > 80 ->    value -  .080f * value
        value <= 80   && value > 40 ->    value -  .300f * value
        value <= 40   && value > 20 ->    value -  .500f * value
        value <= 20   && value > 5 ->     value -  .200f * value
        value <= 5 ->                              value -  1f
        else ->                           value -  .300f * value
    }
}
