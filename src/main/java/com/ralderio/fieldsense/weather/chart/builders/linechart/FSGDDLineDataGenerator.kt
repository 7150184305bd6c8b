/*
 * Builds an accumulating growing degree day line, its legend entries and an average limit line for
 * a weather history chart. createLineDataSets adds each non-null reading's capped contribution to
 * a running total and breaks the line at incomplete buckets, while the total carries on.
 * createLegends reads the HistoryData list, and createLimitLine reads the points passed in; the
 * limit line takes its color from the GDD sensor's constant.
 */
package com.ralderio.fieldsense.weather.chart.builders.linechart

import android.content.Context

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

import org.joda.time.DateTime

import kotlin.math.max
import kotlin.math.min

class FSGDDLineDataGenerator : FSLineDataGeneratorInterface {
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
        maxMinutesSpace: Int
    ): List<LineDataSet> {
        val lineDataSets = mutableListOf<LineDataSet>()

        // gddValue is the running total across all runs; it is never reset, so a gap does not
        // restart the count.
        var gddValue = 0.0f
        var gddValues = mutableListOf<Entry>()
        for (index in values.indices) {
            val value = values[index]
            if (value.floatValue != null) {
                // Timestamps are matched by DateTime equality; a match closes the current run and
                // drops the point, which leaves a gap in the line.
                if (incompleteBuckets.contains(value.timestamp)) {
                    val gddDataSets = createLineDataSets(gddValues, colorRes, lineWidth)

                    if (gddDataSets != null) {
                        lineDataSets.addAll(gddDataSets)
                    }

                    gddValues = mutableListOf()

                    continue
                }

                // Accumulate growing degree days with a base of 5 and a cap of 30
                val entry = Entry(
                    (value.timestamp.millis - start).toFloat() / bucketWidth.toFloat(),
                    gddValue + max(0f, min(value.floatValue!!, 30f) - 5f)
                )

                // entry.y already holds the new total: a reading of 12 adds 7, 35 adds 25 because
                // of the cap, and 3 adds 0. Unlike the fungus chart, x here has no +1 offset.
                gddValue = entry.y
                gddValues.add(entry)
            }
        }

        // Flushes the final run, even an empty one, and any null result is skipped.
        val gddDataSets = createLineDataSets(gddValues, colorRes, lineWidth)
        if (gddDataSets != null) {
            lineDataSets.addAll(gddDataSets)
        }

        return lineDataSets
    }

    override fun createLegends(context: Context, dataList: List<HistoryData>): List<LegendEntry> {
        val legendEntries = mutableListOf<LegendEntry>()
        for (index in dataList.indices) {
            val data = dataList[index]

            // A HistoryData without since gets no legend entry, so the result can be shorter than
            // dataList.
            data.since?.let { since ->
                legendEntries.add(
                    createLegend(
                        context,
                        HistorySensorDataType.GDD,
                        data.comparison,
                        since
                    )
                )
            }
        }
        return legendEntries
    }

    override fun createLimitLine(
        context: Context,
        points: List<WeatherHistoryPoint>,
        sensorType: HistorySensorDataType
    ): LimitLine {
        // Null readings are left out of the mean; if none remain, average() yields NaN.
        val limitLineValues = mutableListOf<Float>()
        points.forEach { point ->
            point.floatValue?.let { value -> limitLineValues.add(value) }
        }

        val sensor = WeatherHistoryConstants.getSensor(HistorySensorDataType.GDD)
        return LimitLine(
            limitLineValues.average().toFloat(),
            ""
        ).apply {
            lineColor = ContextCompat.getColor(context, sensor.colorRes)
            // Dash 10, gap 10, phase 0, the same pattern as the fungus drop segments.
            enableDashedLine(10f, 10f, 0f)
        }
    }
}
