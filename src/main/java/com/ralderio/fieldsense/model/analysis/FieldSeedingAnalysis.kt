/*
 * Turns a field's temperature history into a line chart that shows when sowing is possible. The
 * constructor copies the seeding thresholds and the points out of the transfer object. createChart
 * walks the points once in list order and classifies each as UNSUITABLE, SUITABLE or OPTIMAL. It
 * cuts the line into coloured segments wherever the state changes and adds an interpolated point
 * at each cut so neighbouring segments meet. The private helpers do the linear interpolation, the
 * day counting behind the OPTIMAL rule and the axis padding.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.weather.CreatesLimitlines
import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.repository.service.FieldSeedingAnalysisTO
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSChartBuilderPointData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import org.joda.time.DateTime
import org.joda.time.Days
import java.io.Serializable

class FieldSeedingAnalysis(to: FieldSeedingAnalysisTO): Serializable {

    var seeding: FieldAnalysisSeeding? = null
    var values: List<WeatherHistoryPoint> = emptyList()
    var chart: Chart<*>? = null

    init {
        seeding = to.overview
        values  = to.values
    }

    /**
     * Only works when seeding is set, values is non-empty and at least one daily bucket exists;
     * otherwise the chart is left untouched. The expression's value is null on every path, so the
     * result is carried by the chart passed in, which is configured in place.
     */
    fun createChart(context: Context, chart: LineChart): LineChart? = with(chart) {
        seeding?.let { seeding ->
            if (values.isNotEmpty()) {
                // The first and last points are taken as the date range, so the list is expected
                // to be in time order.
                val startDate = values.first().timestamp
                val endDate   = values.last().timestamp
                val dates     = WeatherHistoryConstants.getBucketsFromWidth2(BucketWidth.DAILY, startDate, endDate)
                if (dates.isNotEmpty()) {
                    xAxis.valueFormatter = StringAxisValueFormatter(WeatherHistoryConstants.getXStringValuesFromDates(dates, startDate, endDate))
                    val limitLinesCreator = CreatesLimitlines()
                    // A horizontal line on the left axis at the target temperature, drawn in
                    // black.
                    axisLeft.addLimitLine(limitLinesCreator.getAverageLine(seeding.soilTempTarget, R.color.md_black_1000))
                    var included            : MutableList<LineDataSet>                    = mutableListOf()
                    var pointdataSets       : MutableList<LineDataSet>                    = mutableListOf()
                    // Keyed by the state being entered, so each state keeps only the vertical line
                    // of its latest transition.
                    var limitlines          : MutableMap<SowingState, LimitLine>  = mutableMapOf()
                    // Points of the segment still being built; it is flushed into included each
                    // time the state changes.
                    var currentEntries      : MutableList<Entry>                          = mutableListOf()
                    var previousEntry       : Entry?                                      = null
                    // Set only for points with a non-null value, which is why
                    // optimalDateTimeFromPoint can unwrap the previous point's value.
                    var previousWeatherHistoryPoint : WeatherHistoryPoint?                = null

                    // Declare & Init loop vars
                    var currentState        : SowingState?  = null
                    var previousState       : SowingState?  = null

                    val s_temp              = seeding.soilTempTarget
                    val s_base              = seeding.soilTempBase
                    val s_threshold         = seeding.soilTempThreshold
                    val s_days              = seeding.targetDays

                    val dataSet             = LineData()
                    // Entry x values count daily buckets from the first bucket's start, fractional
                    // within a bucket.
                    val timeOffset          = dates.first().millis
                    // Points whose x lies below this, the first targetDays buckets, still drive
                    // the state but are not drawn.
                    val xAxisMinValue     = s_days + (startDate.millis - timeOffset) / BucketWidth.DAILY.width
                    // Estimated moment the temperature entered the plantable band; reset to null
                    // whenever a point falls outside the band.
                    var optimalDateTime     : DateTime?     = null
                    values.forEach { weatherHistoryPoint ->
                        weatherHistoryPoint.floatValue?.let { val_unwrapped ->
                            if (s_base <= s_temp) {
                                when (val_unwrapped) {
                                    in s_temp..s_threshold -> { // Can plant
                                        // OPTIMAL once at least targetDays whole days have passed
                                        // since the band was entered, e.g. entered day 10 at noon,
                                        // targetDays 3, a point on day 13 at noon qualifies.
                                        if(isOptimal(optimalDateTime, weatherHistoryPoint.timestamp, s_days)){ // Is Optimal
                                            currentState = SowingState.OPTIMAL
                                        } else { // Not Optimal
                                            // Only the first plantable point of a run sets the
                                            // entry time, interpolated back to where the previous
                                            // point crossed the target.
                                            if (optimalDateTime == null) optimalDateTime = optimalDateTimeFromPoint(previousWeatherHistoryPoint, weatherHistoryPoint, s_temp)
                                            currentState = SowingState.SUITABLE
                                        }
                                    }
                                    else -> {
                                        currentState = SowingState.UNSUITABLE
                                        optimalDateTime  = null
                                    }
                                }
                            } else { // when base temp is greater than target temp
                                when (val_unwrapped) {
                                    in s_threshold..s_temp -> { // Can plant
                                        if(isOptimal(optimalDateTime, weatherHistoryPoint.timestamp, s_days)){ // Is Optimal
                                            currentState = SowingState.OPTIMAL
                                        } else { // Not Optimal
                                            if (optimalDateTime == null) optimalDateTime = optimalDateTimeFromPoint(previousWeatherHistoryPoint, weatherHistoryPoint, s_temp)
                                            currentState = SowingState.SUITABLE
                                        }
                                    }
                                    else -> { // Can't plant
                                        currentState = SowingState.UNSUITABLE
                                        optimalDateTime  = null
                                    }
                                }
                            }

                            val currentEntry    = Entry(
                                    (weatherHistoryPoint.timestamp.millis - timeOffset).toFloat() / BucketWidth.DAILY.width,
                                    val_unwrapped)

                            // A state change after at least one counted point: close the current
                            // segment at a cut point between the previous and current entries.
                            if(!isSameBucket(currentState, previousState) && previousState != null && previousEntry != null){ // Clips graph when bucket changed
                                val optimalDateTimeWithOffset = getOptimalDateTime(optimalDateTime, s_days)
                                var newCurrentEntry : Entry

                                // Leaving a plantable state while an entry time is still known
                                // only happens on SUITABLE to OPTIMAL; the cut then sits at entry
                                // time plus targetDays, with y interpolated on the line between
                                // the two entries.
                                if(((previousState == SowingState.OPTIMAL) || (previousState == SowingState.SUITABLE)) && (optimalDateTimeWithOffset != null)){
                                    val newCurrentEntryX = (optimalDateTimeWithOffset.millis - timeOffset).toFloat() / BucketWidth.DAILY.width
                                    val newCurrentEntryY = getValY(
                                            newCurrentEntryX,
                                            previousEntry!!.y, // yMin
                                            currentEntry.y, // yMax
                                            previousEntry!!.x, // xMin
                                            currentEntry.x // xMax
                                    )
                                    newCurrentEntry = Entry(newCurrentEntryX, newCurrentEntryY)
                                } else {
                                    val upperTemp = maxOf(s_temp, s_threshold)
                                    // Other changes cut where the line crosses a band edge, e.g.
                                    // target 10, threshold 25, entries (4, 8) and (5, 12): no
                                    // value above 25, so clip at 10 and x = 4 + 2/4 = 4.5.
                                    val clipTemp = if (maxOf(previousEntry!!.y, currentEntry.y) > upperTemp) upperTemp else minOf(s_temp, s_threshold)
                                    val newCurrentEntryX = getValX(
                                        clipTemp,
                                        previousEntry!!.y,
                                        currentEntry.y,
                                        previousEntry!!.x,
                                        currentEntry.x
                                    )
                                    newCurrentEntry = Entry(newCurrentEntryX, clipTemp)
                                }

                                // newCurrentEntry clips the line in the correct place
                                if(xAxisMinValue <= newCurrentEntry.x) {
                                    // The cut point ends the old segment and starts the new one,
                                    // so the two coloured lines join without a gap.
                                    currentEntries.add(newCurrentEntry) // Close previous bucket
                                    if(pointdataSets.isNotEmpty()){
                                        // No vertical line is added while no point has been drawn
                                        // yet, so a change before the first visible point leaves
                                        // no marker.
                                        limitlines[currentState!!] = limitLinesCreator.getAverageLine(newCurrentEntry.x, currentState!!.colorRes) // Draw optimal date limit line
                                    }
                                    // The finished segment takes the colour of the state it
                                    // belonged to, not the state being entered.
                                    val ds = LineDataSet(currentEntries, "")
                                    included.add(ConfiguresDataSets.configureLineDataSet(
                                        ds,
                                        ContextCompat.getColor(context, previousState!!.colorRes)
                                    ))
                                    currentEntries  = mutableListOf() // Create new bucket
                                    currentEntries.add(newCurrentEntry)
                                }
                            }

                            if(xAxisMinValue <= currentEntry.x) {
                                currentEntries.add(currentEntry)
                                // A dot marks the first visible point; after that only the point
                                // whose timestamp equals the last value's gets a dot, so at most
                                // two dots appear.
                                if (pointdataSets.isEmpty()) {
                                    val ds = FSChartBuilderPointData(
                                        currentEntry,
                                        ContextCompat.getColor(context, currentState!!.colorRes)
                                    )
                                    pointdataSets.add(ConfiguresDataSets.configurePointDataSet(ds))
                                } else { // Add last instance of the current bucket
                                    if (weatherHistoryPoint.timestamp.isEqual(values.last().timestamp)) {
                                        val ds = FSChartBuilderPointData(
                                            currentEntry,
                                            ContextCompat.getColor(context, currentState!!.colorRes)
                                        )
                                        pointdataSets.add(ConfiguresDataSets.configurePointDataSet(ds))
                                    }
                                }
                            }

                            // Updated only for points with a value, so points without one neither
                            // break a segment nor count as neighbours.
                            previousState = currentState
                            previousWeatherHistoryPoint = weatherHistoryPoint
                            previousEntry = currentEntry
                        }
                    }

                    // Flushes the open segment, coloured by the last state seen.
                    previousState?.let {
                        if(currentEntries.isNotEmpty()){ // Close last bucket
                            val ds = LineDataSet(currentEntries, "")
                            included.add(ConfiguresDataSets.configureLineDataSet(
                                ds,
                                ContextCompat.getColor(context, previousState!!.colorRes)
                            ))
                        }
                    }

                    limitlines.values.forEach { xAxis.addLimitLine(it) }
                    // Segments are added before the dots, so the dots draw on top.
                    included.forEach {dataSet.addDataSet(it) }
                    pointdataSets.forEach {dataSet.addDataSet(it) }

                    // Pads the y range by 2 units each side of the plotted data.
                    axisLeft.axisMinimum    = axisYMinOffset(dataSet.yMin)
                    axisLeft.axisMaximum    = axisYMaxOffset(dataSet.yMax)
                    // Hides the first targetDays buckets when the range is longer than that;
                    // shorter ranges show from bucket 0.
                    if(dates.size > s_days){
                        xAxis.axisMinimum   = s_days
                    } else {
                        xAxis.axisMinimum   = 0f
                    }
                    // The x range ends at the last bucket index.
                    xAxis.axisMaximum       = (dates.size - 1).toFloat()
                    chart!!.data              = dataSet
                    dataSet.notifyDataChanged()
                    visibility              = View.VISIBLE
                }
            }
        }
        null
    }

    /**
     * Adds targetDays to the entry time; the Float is truncated, so 3.7 adds 3 days.
     */
    private fun getOptimalDateTime(optimalDateTime: DateTime?, offset : Float) : DateTime?{
        if(optimalDateTime != null){
            return optimalDateTime.plusDays(offset.toInt())
        }
        return null
    }

    /**
     * Joda's daysBetween counts whole days, so 2 days 23 hours gives 2; with no entry time the
     * point is never optimal.
     */
    private fun isOptimal(optimalDateTime: DateTime?, pointTime: DateTime, offset: Float): Boolean{
        if(optimalDateTime != null){
            val d = Days.daysBetween( optimalDateTime, pointTime)
            if(d.days >= offset) return true
        }
        return false
    }

    /**
     * Estimates when the temperature reached optimalTemperature by linear interpolation between
     * two points' times.
     */
    private fun optimalDateTimeFromPoint(
        prevWeatherHistoryPoint: WeatherHistoryPoint?,
        point: WeatherHistoryPoint,
        optimalTemperature : Float
    ): DateTime {
        if(prevWeatherHistoryPoint != null){
            // Times are interpolated as Float milliseconds, e.g. previous 8° at t, current 12° at
            // t plus 24 h, target 10 gives t plus 12 h.
            val xVal = getValX(
                    optimalTemperature,
                    prevWeatherHistoryPoint.floatValue!!,
                    point.floatValue!!,
                    prevWeatherHistoryPoint.timestamp.millis.toFloat(),
                    point.timestamp.millis.toFloat())
            return DateTime(xVal.toLong())
        }
        // Without a previous point the current point's own time is used.
        return (point.timestamp)
    }

    private fun axisYMaxOffset(value: Float): Float{
        return value+2
    }

    private fun axisYMinOffset(value: Float): Float{
        return value-2
    }

    /**
     * Inverse of the line through (xMin, yMin) and (xMax, yMax): the x where it reaches valY.
     */
    private fun getValX(
        valY: Float, yMin:Float, yMax : Float, xMin: Float, xMax: Float
    ): Float {
        return (valY - yMin) * (xMax - xMin) / (yMax - yMin) + xMin
    }

    /**
     * The y of the same line at valX.
     */
    private fun getValY(
        valX: Float, yMin:Float, yMax : Float, xMin: Float, xMax: Float
    ): Float {
        return (valX - xMin) * (yMax - yMin) / (xMax - xMin) + yMin
    }

    /**
     * A null previous state counts as the same bucket, so the first point never triggers a cut.
     */
    private fun isSameBucket(currentState: SowingState?, prevState: SowingState?): Boolean{
        return prevState == null || prevState == currentState
    }

}
