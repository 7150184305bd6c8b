/*
 * Supplies shared building blocks for the bar chart generators: wrapping entries into a styled
 * data set, building one legend entry per history series, and drawing a dashed average line per
 * current series. Implementers such as the fungus and precipitation generators call
 * createBarDataSet while walking their points and may override the legend methods. createLegends
 * drives createLegend and createLimitLines drives createLimitLine, so overriding the single-item
 * method changes what the list method returns.
 */
package com.ralderio.fieldsense.weather.chart.builders.barchart

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

import org.joda.time.DateTime

interface FSBarDataGeneratorInterface {

    /**
     * Returns null for an empty list so callers can skip adding a set with ?.let; otherwise the
     * set gets an empty label and is styled by ConfiguresDataSets with the given value.
     */
    fun createBarDataSet(entries: List<BarEntry>, colorRes: Int): BarDataSet? {
        if (entries.isNotEmpty()) {
            return ConfiguresDataSets.configureBarDataSet(BarDataSet(entries, ""), colorRes)
        }
        return null
    }

    fun createLegends(context: Context, dataList: List<HistoryData>, bucketWidth: BucketWidth, buckets: List<DateTime>): List<LegendEntry> {
        val result = mutableListOf<LegendEntry>()
        val bucketInterval = (buckets.last().millis - buckets.first().millis) / (buckets.size - 1)
        dataList.forEach {
            // Series without a since date get no legend entry, so the result can be shorter than
            // dataList.
            it.since?.let { since ->
                result.add(createLegend(context, it.sensor, it.comparison, since, bucketWidth))
            }
        }
        return result
    }

    fun createLegend(context: Context, sensorType: HistorySensorDataType, comparison: Boolean, since: DateTime, bucketWidth: BucketWidth): LegendEntry {
        val sensor = WeatherHistoryConstants.getSensor(sensorType)
        var color = ContextCompat.getColor(context, sensor.colorRes)
        var label = context.getString(sensor.labelStringRes)
        // Comparison series are drawn at alpha 85 of 255 and labelled with their start year, e.g.
        // label X with since in 2022 becomes "2022: X".
        if (comparison) {
            color = ColorUtils.setAlphaComponent(color, 85)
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

    fun createLimitLines(context: Context, dataList: List<HistoryData>): List<LimitLine> {
        val result = mutableListOf<LimitLine>()
        dataList.forEach {
            // Only current series get an average line; comparison series are skipped.
            if (!it.comparison) {
                result.add(createLimitLine(context, it.values, it.sensor))
            }
        }
        return result
    }

    fun createLimitLine(context: Context, points: List<WeatherHistoryPoint>, sensorType: HistorySensorDataType): LimitLine {
        // Points without a value are dropped before averaging, e.g. 2, null, 4 gives a line at 3;
        // if no value remains, average() of the empty list is NaN.
        val pointValues = points.mapNotNull { it.floatValue }
        val sensor = WeatherHistoryConstants.getSensor(sensorType)
        return LimitLine(pointValues.average().toFloat(), "").also {
            it.lineColor = ContextCompat.getColor(context, sensor.colorRes)
            // Dashes and gaps of length 10, with no phase offset.
            it.enableDashedLine(10f, 10f, 0f)
        }
    }
}
