/*
 * Turns the rain series of a WeatherChart into spraying chart data: a horizontal band whose
 * colored segments show dry, moist or wet conditions, and bars of summed rain per bucket. The band
 * walks the readings in order and tracks the time of the last rain. It flushes a line segment each
 * time the state changes, and getLatestRain and getState decide the state for each reading. The
 * bar path sums readings into buckets and pairs them with axis labels from
 * WeatherHistoryConstants. Both paths use only the first RAIN series and return empty data sets
 * when that series or its needed time bounds are missing.
 */
package com.ralderio.fieldsense.weather

import android.content.Context

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.enums.PrecipitationState
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.utils.minutesSince
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineDataGenerator
import com.ralderio.fieldsense.weather.chart.data.WeatherChartBarData
import com.ralderio.fieldsense.weather.chart.data.WeatherChartLineData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

import org.joda.time.DateTime

/**
 * Its only property is the context, which resolves color resources into color ints; no state is
 * kept between calls.
 */
class SprayingPrecipitationChartGenerator(val context: Context) {

    /**
     * Builds a band at height yValue: each reading with a non-null value becomes a point at that
     * height, and consecutive points are grouped into segments colored by the state's colorRes.
     * State starts DRY, so readings before any rain stay DRY.
     */
    fun createWeatherChartLineData(weatherChart: WeatherChart, yValue: Float): WeatherChartLineData {

        val lineDataSets = arrayListOf<LineDataSet>()

        val lineDataGenerator = FSLineDataGenerator()
        // A var because a fresh list replaces it after each flushed segment; the old list has
        // already been handed to createLineDataSets.
        var entries = mutableListOf<Entry>()

        weatherChart.data.firstOrNull { it.sensor == HistorySensorDataType.RAIN }?.apply {
            this.since?.apply {
                val bucketWidth = BucketWidth.ONEHOUR
                var state = PrecipitationState.DRY
                var latestRecordedRain: DateTime? = null
                values.forEach {
                    if(it.value != null){
                        // x is the offset from since in bucket widths; if width is one hour in
                        // milliseconds, a reading 90 minutes after since gets x = 1.5.
                        val x = (it.timestamp.millis - this@apply.millis).toFloat() / bucketWidth.width
                        val entry = Entry(x, yValue)

                        // A non-null result means this reading counts as rain; after any rain, a
                        // reading with no float value keeps the old time and so also takes this
                        // branch.
                        val newLatestRecordedRain = getLatestRain(it, latestRecordedRain)
                        if(newLatestRecordedRain != null){
                            // On entering WET, the current entry closes the old segment so both
                            // colors meet at the same x, and the old segment is flushed in its own
                            // color before the list is reset.
                            if(state != PrecipitationState.WET){
                                entries.add(entry)
                                val dataSets = lineDataGenerator.createLineDataSets(entries, ContextCompat.getColor(context, state.colorRes), 20F)
                                if(dataSets != null){
                                    lineDataSets.addAll(dataSets)
                                }
                                entries = arrayListOf()
                            }
                            state = PrecipitationState.WET
                            entries.add(entry)
                            // Moving the rain time to this reading restarts the dry-out timing in
                            // getState.
                            latestRecordedRain = newLatestRecordedRain
                        } else {
                            // With no rain at this reading, the state can only change by the time
                            // elapsed since the last rain.
                            val newState = getState(latestRecordedRain, it.timestamp, state)
                            if(state != newState){
                                entries.add(entry)
                                val dataSets = lineDataGenerator.createLineDataSets(entries, ContextCompat.getColor(context, state.colorRes), 20F)
                                if(dataSets != null){
                                    lineDataSets.addAll(dataSets)
                                }
                                // The new segment starts at the boundary entry, so the two colors
                                // join without a gap.
                                entries = arrayListOf(entry)
                                state = newState
                            }
                            entries.add(entry)
                        }
                    }
                }
                // Flushes the last open segment in the state that held at the final reading.
                if(entries.isNotEmpty()){
                    val dataSets = lineDataGenerator.createLineDataSets(entries, ContextCompat.getColor(context, state.colorRes), 20F)
                    if(dataSets != null){
                        lineDataSets.addAll(dataSets)
                    }
                }
            }
        }

        // Only the line sets are filled; the limit lines, the third list and the x labels stay
        // empty.
        return WeatherChartLineData(lineDataSets, emptyList(), emptyList(), StringAxisValueFormatter(emptyList()))
    }

    /**
     * Maps the minutes since the last rain to a state: over 180 gives DRY, over 60 gives MOISE,
     * and anything else gives WET. For example, 90 minutes gives MOISE. With no rain seen yet, the
     * current state is kept.
     */
    private fun getState(latestRecordedRain: DateTime?, readingDate: DateTime, currentState: PrecipitationState): PrecipitationState {
        return latestRecordedRain?.let {
            val minutesSinceLastRecordedRain = minutesSince(readingDate, latestRecordedRain)
            when {
                minutesSinceLastRecordedRain > 180 -> {
                    PrecipitationState.DRY
                }
                minutesSinceLastRecordedRain > 60 -> {
                    PrecipitationState.MOISE
                }
                else -> {
                    PrecipitationState.WET
                }
            }
        } ?: run {
            currentState
        }
    }

    /**
     * Returns the reading's timestamp when it holds rain above zero, and null when its value is
     * zero or less. With no float value, it returns the passed-in time unchanged.
     */
    private fun getLatestRain(weatherHistoryPoint: WeatherHistoryPoint, latestRecordedRain: DateTime?): DateTime? {
        val floatValue = weatherHistoryPoint.floatValue
        return if (floatValue != null) {
            if (floatValue > 0) {
                weatherHistoryPoint.timestamp
            } else {
                null
            }
        } else {
            latestRecordedRain
        }
    }

    /**
     * Sums the rain into buckets counted from since and emits one bar per bucket index met,
     * centered at index + 0.5. It needs both since and until, which also drive the axis labels.
     */
    fun createChartBarData(weatherChart: WeatherChart): WeatherChartBarData {
        val barDataSets = arrayListOf<BarDataSet>()
        val xValueStrings = arrayListOf<String>()

        weatherChart.data.firstOrNull { it.sensor == HistorySensorDataType.RAIN }?.apply {
            val since = this.since
            val until = this.until
            if (since != null && until != null) {

                val bucketWidth = BucketWidth.ONEHOUR
                val entries = arrayListOf<BarEntry>()
                // Resolved color int taken from the chart's own sensor, not from the rain series.
                val colorRes = ContextCompat.getColor(context, WeatherHistoryConstants.getSensor(weatherChart.sensor).colorRes)

                xValueStrings.addAll(WeatherHistoryConstants.getXStringValuesFromDates(WeatherHistoryConstants.getBuckets(bucketWidth, since, until), since, until))

                // A bar is emitted whenever the bucket index changes, so values must come in time
                // order. With since 00:00 and hour buckets, 0.2 at 00:10, 0.3 at 00:40 and 0.1 at
                // 01:15 give bars (0.5, 0.5) and (1.5, 0.1). Because the index starts at 0, a
                // first reading in a later bucket first emits a zero bar at 0.5.
                var previousBucket = 0
                var bucketValue = 0f
                this.values.forEach { weatherHistoryPoint ->
                    val bucket = ((weatherHistoryPoint.timestamp.millis - since.millis).toFloat() / bucketWidth.width).toInt()
                    if (bucket != previousBucket) {
                        entries.add(BarEntry(previousBucket + 0.5f, bucketValue))
                        previousBucket = bucket
                        bucketValue = 0f
                    }
                    // Null float values add nothing to the sum.
                    bucketValue += weatherHistoryPoint.floatValue ?: 0f
                }
                // Flushes the last bucket; an empty series skips this, so no zero bar is added at
                // 0.5.
                if (this.values.any()) {
                    entries.add(BarEntry(previousBucket + 0.5f, bucketValue))
                }

                // No data set is added when there are no bars, and value labels over the bars are
                // turned off.
                createBarDataSet(entries, colorRes)?.apply {
                    setDrawValues(false)
                    barDataSets.add(this)
                }
            }
        }

        return WeatherChartBarData(barDataSets, emptyList(), emptyList(), StringAxisValueFormatter(xValueStrings))
    }

    /**
     * Returns null for an empty entry list so the caller adds no set; the set label is empty.
     */
    private fun createBarDataSet(entries: List<BarEntry>, colorRes: Int): BarDataSet? {
        return if (entries.isNotEmpty()) {
            ConfiguresDataSets.configureBarDataSet(BarDataSet(entries, ""), colorRes)
        } else {
            null
        }
    }

}
