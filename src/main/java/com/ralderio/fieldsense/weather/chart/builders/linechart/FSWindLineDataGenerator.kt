/*
 * Turns a series of wind-speed history points into chart line segments, each coloured by the speed
 * band (below the poor threshold, between poor and bad, or at/above bad) that the segment lies in.
 * createLineDataSets walks the points, keeps a run of entries while they stay in one band, and
 * where a band threshold is crossed it interpolates the crossing point, closes the run as its own
 * coloured data set and starts a new one there. Runs are also cut at incomplete buckets and, with
 * no resolution, at gaps over 240 minutes. Each cut adds two dot data sets for the first and last
 * points. Legends and dashed limit lines reuse the same two thresholds and colours.
 */
package com.ralderio.fieldsense.weather.chart.builders.linechart

import android.content.Context

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

import org.joda.time.DateTime
import org.joda.time.Minutes

/*
Wind speed ranges
Below 3   <3
3 to 5    <5 >=3
5 and Up  >=5
 */
class FSWindLineDataGenerator (
    private val context: Context,
    private val applyUnitConvertion: Boolean = true
    ) : FSLineDataGeneratorInterface  {

    val unitConverter = UnitConverter.getInstance(context)

    /**
     * Thresholds of 3 and 5 in the converter's output unit; the !! throws if the converter returns
     * null. Property initializers run before init, so conversion is always attempted, even when it
     * is then discarded.
     */
    private var windSpeedPoor: Float = unitConverter.convertWindSpeed(3f)!!
    private var windSpeedBad: Float = unitConverter.convertWindSpeed(5f)!!

    init {
        // Without conversion the thresholds stay at the raw 3 and 5, so input values must already
        // be in that unit.
        if (!applyUnitConvertion) {
            windSpeedPoor = 3f
            windSpeedBad = 5f
        }
    }

    override fun createLineDataSets(
        values: List<WeatherHistoryPoint>,
        incompleteBuckets: List<DateTime>,
        resolution: String?,
        colorRes: Int,
        lineWidth: Float,
        start: Long,
        bucketWidth: Long,
        mode: LineDataSet.Mode,
        dashed: Boolean,
        maxMinutesSpace: Int,
    ): List<LineDataSet> {

        // Finished data sets from every closed stretch, in drawing order.
        val list: MutableList<LineDataSet> = mutableListOf()
        // Entries of the run being built; all share one band except a start or end placed on a
        // threshold crossing.
        var currentValues: MutableList<Entry> = mutableListOf()
        // Segments of the current unbroken stretch, not yet moved to list; flushed, with its two
        // end dots, at each cut.
        var pastValues: MutableList<LineDataSet> = mutableListOf()
        // Last point seen when resolution is null, used to find gaps; reset after an incomplete
        // bucket so no gap is measured across it.
        var pastTimeStamp: WeatherHistoryPoint? = null
        values.forEach {
            // Null readings are skipped entirely, so they neither cut a run nor update
            // pastTimeStamp; a gap is measured across them.
            if(it.floatValue== null) return@forEach

            val curValue = it.floatValue!!
            // The point in an incomplete bucket is itself never drawn; it only ends the stretch
            // before it.
            if(incompleteBuckets.contains((it.timestamp))) {
                //If incomplete value stop drawing rest of current data
                if (currentValues.isNotEmpty()) {
                    pastValues.add(
                        ConfiguresDataSets.configureLineDataSet(
                            LineDataSet(currentValues, ""),
                            getWindSpeedColorResForValue(context,currentValues.last().y),
                            1.5f,
                            mode
                        )
                    )
                }
                // createChartPoints builds its dots from pastValues before they are appended, so
                // dots follow their segments in the list.
                pastValues.addAll(createChartPoints(pastValues))
                list.addAll(pastValues)
                currentValues = mutableListOf()
                pastValues = mutableListOf()
                pastTimeStamp = null
            } else {
                // Gap splitting applies only to data with no resolution; bucketed data is drawn as
                // one stretch.
                if(resolution==null) {
                    if(pastTimeStamp!=null) {
                        val minutes = Minutes.minutesBetween(pastTimeStamp!!.timestamp, it.timestamp)
                        // For example, points at 10:00 and 14:01 are 241 minutes apart, so the run
                        // ends at 10:00 and 14:01 starts a fresh stretch with no joining line.
                        if(minutes.minutes > 240) {
                            pastValues.add(
                                ConfiguresDataSets.configureLineDataSet(
                                    LineDataSet(currentValues, ""),
                                    getWindSpeedColorResForValue(context,currentValues.last().y),
                                    1.5f,
                                    mode
                                )
                            )
                            pastValues.addAll(createChartPoints(pastValues))
                            list.addAll(pastValues)
                            currentValues = mutableListOf()
                            pastValues = mutableListOf()
                        }
                    }
                    // Set after the gap check so the next point is compared with this one.
                    pastTimeStamp = it
                }
                //Check if is in the same bucket
                if(isSameBucket(curValue, currentValues.lastOrNull()?.y)) {
                    currentValues.add(
                        Entry(
                            (it.timestamp.millis.toFloat() - start) / bucketWidth,
                            curValue
                        )
                    )
                } else {
                    currentValues.lastOrNull()?.let { pastValue ->
                        val valXCurrent = (it.timestamp.millis.toFloat() - start) / bucketWidth
                        val curValue = Entry(valXCurrent, curValue)
                        val intersections = getIntersectionValue(curValue, pastValue)
                        // With thresholds 3 and 5, going from (0, 2) to (4, 6) gives crossings (1,
                        // 2.99) and (3, 4.99): three segments coloured good, poor and bad. Going
                        // from 2 to 4 gives one crossing. Landing exactly on a threshold, e.g. 2
                        // to 3, gives none.
                        when(intersections.size) {
                            1 -> {
                                currentValues.add(intersections.first())
                                pastValues.add(
                                    ConfiguresDataSets.configureLineDataSet(
                                        LineDataSet(currentValues, ""),
                                        getWindSpeedColorResForValue(context,currentValues.last().y),
                                        1.5f,
                                        mode
                                    )
                                )
                            }
                            2 -> {
                                currentValues.add(intersections.first())
                                pastValues.add(
                                    ConfiguresDataSets.configureLineDataSet(
                                        LineDataSet(currentValues, ""),
                                        getWindSpeedColorResForValue(context,currentValues.last().y),
                                        1.5f,
                                        mode
                                    )
                                )
                                // The middle piece runs only between the two crossings, so its
                                // last y (just under the upper threshold) picks the middle colour.
                                currentValues = mutableListOf<Entry>(currentValues.last(), intersections.last())
                                pastValues.add(
                                    ConfiguresDataSets.configureLineDataSet(
                                        LineDataSet(currentValues, ""),
                                        getWindSpeedColorResForValue(context,currentValues.last().y),
                                        1.5f,
                                        mode
                                    )
                                )
                            }
                            else -> {
                                // No strict crossing, e.g. a value exactly on a threshold: the run
                                // closes on its last point and the new run joins it to the current
                                // point.
                                pastValues.add(
                                    ConfiguresDataSets.configureLineDataSet(
                                        LineDataSet(currentValues, ""),
                                        getWindSpeedColorResForValue(context,currentValues.last().y),
                                        1.5f,
                                        mode
                                    )
                                )
                            }
                        }
                        // Starts the next run at the last crossing (or last point) so the coloured
                        // pieces join without a gap; its colour comes from the point that ends it.
                        currentValues = currentValues.lastOrNull()?.let { lastIntersect -> mutableListOf(lastIntersect, curValue) } ?: currentValues
                    }

                }
            }
        }
        // Flushes the final run, which is still open when the loop ends.
        if(currentValues.isNotEmpty()){
            pastValues.add(
                ConfiguresDataSets.configureLineDataSet(
                    LineDataSet(currentValues, ""),
                    getWindSpeedColorResForValue(context,currentValues.last().y),
                    1.5f,
                    mode
                )
            )
        }
        pastValues.addAll(createChartPoints(pastValues))
        list.addAll(pastValues)
        return list
    }

    /**
     * Returns nothing when there are no segments or an end segment is empty. Otherwise it returns
     * exactly two point sets: the first entry of the first segment and the last entry of the last
     * segment, each in its segment's colour.
     */
    private fun createChartPoints(dataSets: List<LineDataSet>): List<LineDataSet> {
        val chartDataPoints: MutableList<LineDataSet> = mutableListOf()

        val firstDataSet = dataSets.firstOrNull()
        val lastDataSet = dataSets.lastOrNull()

        if(firstDataSet == null || lastDataSet == null) return emptyList()
        if(firstDataSet.entryCount <= 0 || lastDataSet.entryCount <= 0) return emptyList()

        chartDataPoints.add(
            ConfiguresDataSets.configurePointDataSet(
                FSChartBuilderPointData(
                    point =  firstDataSet.getEntryForIndex(0),
                    colorRes = firstDataSet.color
                )
            )
        )

        chartDataPoints.add(
            ConfiguresDataSets.configurePointDataSet(
                FSChartBuilderPointData(
                    point = lastDataSet.getEntryForIndex(lastDataSet.entryCount - 1),
                    colorRes = lastDataSet.color
                )
            )
        )

        return chartDataPoints
    }

    /**
     * Bands are [below poor], [poor, bad) and [bad and up], matching getWindSpeedColorResForValue.
     * A null previous value means the run is empty, so any value may start it. The else branch
     * catches values such as NaN that fail every comparison.
     */
    private fun isSameBucket(valY: Float, pastValY: Float?): Boolean {
        pastValY?.let { v ->
            return when {
                pastValY < windSpeedPoor -> valY < windSpeedPoor
                pastValY >= windSpeedPoor && pastValY < windSpeedBad -> valY >= windSpeedPoor && valY < windSpeedBad
                pastValY >= windSpeedBad -> valY >= windSpeedBad
                else -> true
            }
        }

        return true
    }

    /**
     * Linear interpolation of x for a given y on the line between (xMin, yMin) and (xMax, yMax).
     * Callers only pass y strictly between distinct end values, so the divisor is never zero.
     */
    private fun getValX (valY: Float, yMin: Float, yMax: Float, xMin: Float, xMax: Float) : Float = ((valY - yMin)*(xMax - xMin)/(yMax - yMin)) + xMin

    /**
     * Crossings are returned in travel order, nearest the previous entry first. Each y is nudged
     * 0.01 toward the side being left, so the segment ending there takes the band it came from:
     * 2.99 on the way up past 3, 5.01 on the way down past 5.
     */
    private fun getIntersectionValue(entry: Entry, prevEntry: Entry) : List<Entry> =
        mutableListOf<Entry>().apply {
            when {
                entry.y > prevEntry.y -> {
                    for (v in getIntersections(prevEntry.y, entry.y)) {
                        add(
                            Entry(getValX(v, prevEntry.y, entry.y, prevEntry.x, entry.x),v - 0.01f)
                        )
                    }
                }
                else -> {
                    for (v in getIntersections(entry.y, prevEntry.y).reversed()) {
                        add(
                            Entry(getValX(v, prevEntry.y, entry.y, prevEntry.x, entry.x),v + 0.01f)
                        )
                    }
                }
            }
        }

    /**
     * Comparisons are strict, so a value equal to a threshold counts as no crossing; the result is
     * ascending, at most [poor, bad].
     */
    private fun getIntersections(yMin: Float, yMax: Float) : List<Float> = mutableListOf<Float>().apply {
        if (yMin < windSpeedPoor && yMax > windSpeedPoor) add(windSpeedPoor)
        if (yMin < windSpeedBad && yMax > windSpeedBad) add(windSpeedBad)
    }

    /**
     * The else branch is reachable only for NaN, which is shown in the bad colour.
     */
    private fun getWindSpeedColorResForValue(
        ctx: Context,
        value: Float
    ) : Int = when{
        value < windSpeedPoor -> ContextCompat.getColor(ctx, R.color.color_condition_good)
        value >= windSpeedPoor && value < windSpeedBad -> ContextCompat.getColor(ctx, R.color.color_condition_poor)
        value >= windSpeedBad -> ContextCompat.getColor(ctx, R.color.color_condition_bad)
        else -> ContextCompat.getColor(ctx, R.color.color_condition_bad)
    }

    /**
     * Wind gets the three band legends only while spray conditions are on and comparison is off.
     * Otherwise wind, like any other sensor except wind direction, gets a createLegend entry when
     * since is set. Each matching wind item adds its own three entries.
     */
    override fun createLegends(context: Context, dataList: List<HistoryData>): List<LegendEntry> {
        return mutableListOf<LegendEntry>().also { list ->
            dataList.forEach { data ->
                if (data.sensor == HistorySensorDataType.WIND && Preferences.weather()
                        .isSprayConditionsEnabled() && !Preferences.weather().isComparisonEnabled()
                ) {
                    list.addAll(createWindLegends(context))
                } else if (data.sensor != HistorySensorDataType.WIND_DIRECTION) {
                    data.since?.let {
                        list.add(createLegend(context, data.sensor, data.comparison, it))
                    }
                }
            }
        }
    }

    /**
     * NaN form size and line width leave the legend's own defaults in place; the colours match the
     * segment colours.
     */
    private fun createWindLegends(context: Context) : List<LegendEntry> = listOf(
        LegendEntry(
            context.getString(R.string.weather_history__wind_speed_conditions_good),
            Legend.LegendForm.DEFAULT,
            Float.NaN,
            Float.NaN,
            null,
            ContextCompat.getColor(context, R.color.color_condition_good)
        ),
        LegendEntry(
            context.getString(R.string.weather_history__wind_speed_conditions_poor),
            Legend.LegendForm.DEFAULT,
            Float.NaN,
            Float.NaN,
            null,
            ContextCompat.getColor(context, R.color.color_condition_poor)
        ),
        LegendEntry(
            context.getString(R.string.weather_history__wind_speed_conditions_bad),
            Legend.LegendForm.DEFAULT,
            Float.NaN,
            Float.NaN,
            null,
            ContextCompat.getColor(context, R.color.color_condition_bad)
        )
    )

    /**
     * The two lines sit at the active thresholds, so they follow the same unit choice as the
     * segments; the arguments do not affect the result.
     */
    override fun createLimitLines(
        context: Context,
        dataList: List<HistoryData>,
        sensorDataType: HistorySensorDataType
    ): List<LimitLine> = listOf(
            LimitLine(windSpeedPoor, "").apply {
                lineColor = ContextCompat.getColor(context, R.color.color_condition_poor)
                // Dashes of 10 with gaps of 10, with no phase offset.
                enableDashedLine(10f, 10f, 0f)
            },
            LimitLine(windSpeedBad, "").apply {
                lineColor = ContextCompat.getColor(context, R.color.color_condition_bad)
                enableDashedLine(10f, 10f, 0f)
            },
    )

}
