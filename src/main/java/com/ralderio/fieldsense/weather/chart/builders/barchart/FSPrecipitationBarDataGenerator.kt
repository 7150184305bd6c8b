/*
 * Builds precipitation bars and their legend for one series, current or comparison, on a chart
 * whose x axis counts buckets from start. Each bar is placed inside its bucket with an offset that
 * lets current and comparison bars sit side by side. Points in incomplete buckets get their own
 * gray single-bar data sets, and the rest share one set in the sensor colour. The legend overrides
 * add accumulation wording for each bucket width and a gray entry for each incomplete bucket with
 * rain.
 */
package com.ralderio.fieldsense.weather.chart.builders.barchart

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

import org.joda.time.DateTime

/**
 * Creates bar data sets for precipitation values.
 * Complete bars share one data set; each incomplete bar gets its own.
 */
class FSPrecipitationBarDataGenerator(
    private val context: Context,
): FSBarDataGeneratorInterface {

    fun createBarDataSets(values: List<WeatherHistoryPoint>, incompleteBuckets: List<DateTime>, sensorType: HistorySensorDataType, comparison: Boolean, start: Long, bucketWidth: Long): List<BarDataSet> {
        var entries = mutableListOf<BarEntry>()
        val result = mutableListOf<BarDataSet>()
        val sensor = WeatherHistoryConstants.getSensor(sensorType)
        var color = ContextCompat.getColor(context, sensor.colorRes)
        // Comparison bars are faded to alpha 75 of 255.
        if (comparison) {
            color = ColorUtils.setAlphaComponent(color, 75)
        }
        // With comparison enabled, current bars sit a quarter of the way into the bucket and
        // comparison bars three quarters, so the two do not overlap; otherwise bars are centred at
        // one half.
        val xOffset = if (Preferences.weather().isComparisonEnabled()) {
            if (comparison) {
                0.75f
            } else {
                0.25f
            }
        } else {
            0.5f
        }

        values.forEach {
            val value = it.floatValue
            if (value != null) {
                // Fractional bucket index, e.g. a timestamp three bucket widths after start gives
                // 3.0, drawn at 3.25 for the current series when comparison is on.
                val x = ((it.timestamp.millis - start).toFloat() / bucketWidth.toFloat())
                // Timestamps are matched to incomplete buckets by exact equality, so a point not
                // lying on a listed bucket time is treated as complete.
                if (incompleteBuckets.contains(it.timestamp)) {
                    var incompleteColor = ContextCompat.getColor(context, R.color.gray)
                    if (comparison) {
                        incompleteColor = ColorUtils.setAlphaComponent(incompleteColor, 85)
                    }
                    // Each incomplete bar becomes its own set so it can be coloured gray on its
                    // own; these sets come before the shared set in the result.
                    createBarDataSet(listOf(BarEntry(x + xOffset, value)), incompleteColor)?.let { dataSet ->
                        result.add(dataSet)
                    }

                } else {
                    entries.add(BarEntry(x + xOffset, value))
                }
            }
        }
        // If every point was incomplete or null, no shared set is added.
        createBarDataSet(entries, color)?.let { dataSet ->
            result.add(dataSet)
        }
        return result
    }

    override fun createLegends(context: Context, dataList: List<HistoryData>, bucketWidth: BucketWidth, buckets: List<DateTime>): List<LegendEntry> {
        val result = mutableListOf<LegendEntry>()
        dataList.forEach {
            it.since?.let { since ->
                result.add(createLegend(context, it.sensor, it.comparison, since, bucketWidth))
            }
        }
        // Incomplete entries are appended after all series entries.
        result.addAll(createIncompleteLegends(context, dataList, bucketWidth, buckets))
        return result
    }

    override fun createLegend(context: Context, sensorType: HistorySensorDataType, comparison: Boolean, since: DateTime, bucketWidth: BucketWidth): LegendEntry {
        var color = ContextCompat.getColor(context, WeatherHistoryConstants.getSensor(sensorType).colorRes)
        if (comparison) {
            color = ColorUtils.setAlphaComponent(color, 85)
        }
        // One-hour buckets get an empty label; weekly buckets use the days text filled with 7.
        var label = when (bucketWidth) {
            BucketWidth.ONEHOUR -> { "" }
            BucketWidth.TWOHOURS -> { context.getString(R.string.weather_history__precipitation_two_hours_accumulated) }
            BucketWidth.DAILY -> { context.getString(R.string.weather_history__precipitation_daily_accumulated) }
            BucketWidth.WEEKLY -> {
                String.format(context.getString(R.string.weather_history__precipitation_days_accumulated_formatted), 7)
            }
        }
        // Comparison labels are prefixed with the year of since.
        if (comparison) {
            label = String.format("%d: %s", since.year, label)
        }
        return LegendEntry(
            label,
            Legend.LegendForm.DEFAULT,
            Float.NaN,
            Float.NaN,
            null,
            color
        )
    }

    private fun createIncompleteLegends(context: Context, dataList: List<HistoryData>, bucketWidth: BucketWidth, buckets: List<DateTime>): List<LegendEntry> {
        val result = mutableListOf<LegendEntry>()
        // Average spacing between bucket starts, e.g. first and last 14 days apart over three
        // buckets gives 7 days; it is compared with the configured width below.
        val bucketInterval = (buckets.last().millis - buckets.first().millis) / (buckets.size - 1)
        dataList.forEach { data ->
            data.values.filter {
                // Only incomplete points with a positive value get a legend entry.
                data.incompleteBuckets.contains(it.timestamp) && it.floatValue != null && (it.floatValue!! > 0)
            }.forEach {
                // When the spacing differs from the width, the series' last point gets a
                // days-accumulated entry built from since and until instead of the plain one, and
                // gets none if either date is null.
                if (bucketInterval != bucketWidth.width.toLong()) {
                    if (it == data.values.last()) {
                        // Add incomplete weekly legend
                        if (data.since != null && data.until != null) {
                            result.add(createIncompleteDaysLegend(context, data.comparison, data.since!!, data.until!!))
                        }
                    } else {
                        result.add(createIncompleteLegend(context, data.comparison, it.timestamp))
                    }
                } else {
                    // Add basic incomplete legend
                    result.add(createIncompleteLegend(context, data.comparison, it.timestamp))
                }
            }
        }
        return result
    }

    private fun createIncompleteLegend(context: Context, comparison: Boolean, since: DateTime): LegendEntry {
        var color = ContextCompat.getColor(context, R.color.gray)
        if (comparison) {
            color = ColorUtils.setAlphaComponent(color, 85)
        }
        // In comparison mode the prefix year comes from the bucket timestamp passed in as since.
        var label = "Incomplete"
        if (comparison) {
            label = String.format("%d: %s", since.year, label)
        }
        return LegendEntry(
            label,
            Legend.LegendForm.DEFAULT,
            Float.NaN,
            Float.NaN,
            null,
            color
        )
    }

    private fun createIncompleteDaysLegend(context: Context, comparison: Boolean, since: DateTime, until: DateTime): LegendEntry {
        var color = ContextCompat.getColor(context, R.color.gray)
        if (comparison) {
            color = ColorUtils.setAlphaComponent(color, 85)
        }
        val daysBetween = WeatherHistoryConstants.getDaysBetween(since, until)
        // Only the days left after whole weeks are shown, e.g. 17 days between since and until
        // gives 3, and a multiple of 7 gives 0.
        var label = String.format(context.getString(R.string.weather_history__precipitation_days_accumulated_formatted), daysBetween % 7)
        if (comparison) {
            label = String.format("%d: %s", since.year, label)
        }
        return LegendEntry(
            label,
            Legend.LegendForm.DEFAULT,
            Float.NaN,
            Float.NaN,
            null,
            color
        )
    }
}
