/*
 * Builds the pieces of weather-history line charts: dashed average lines, legend entries and line
 * data sets. createLimitLines and createLegends walk a HistoryData list and hand each item to
 * createLimitLine or createLegend, which look up the sensor's color and label through
 * WeatherHistoryConstants.getSensor. Comparison series get no average line and appear in the
 * legend faded, with a year prefix. The data-set builders wrap entries in a LineDataSet styled by
 * the ConfiguresDataSets helpers and return null when given no entries.
 */
package com.ralderio.fieldsense.weather.chart.builders.linechart

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets.Companion.configureFilledLineDataSet
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets.Companion.configureLineDataSet
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets.Companion.configurePointDataSet
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

import org.joda.time.DateTime

/**
 * Only the last createLineDataSets overload has no body, so every implementer must supply it,
 * while the other methods can be used as they stand.
 */
interface FSLineDataGeneratorInterface {

    fun createLimitLines(
        context: Context,
        dataList: List<HistoryData>,
        sensorType: HistorySensorDataType
    ): List<LimitLine> {
        val ret = mutableListOf<LimitLine>()
        // Dew point and GDD charts get no average lines at all, so the result is an empty list for
        // them.
        if (sensorType in listOf(
                HistorySensorDataType.DEW_POINT,
                HistorySensorDataType.GDD)) return ret
        dataList.forEach {
            // Only non-comparison series get an average line, giving at most one line per primary
            // series.
            if (!it.comparison) {
                ret.add(createLimitLine(context, it.values, it.sensor))
            }
        }
        return ret
    }

    // Dashed line at the average of the non-null point values.
    fun createLimitLine(
        context: Context,
        points: List<WeatherHistoryPoint>,
        sensorType: HistorySensorDataType): LimitLine {
        val floats: MutableList<Float> = mutableListOf()
        for (point in points) {
            // Null values are skipped rather than counted as zero, so points with values 10, null
            // and 14 give an average of 12, not 8.
            val float = point.floatValue ?: continue
            floats.add(float)
        }
        val dataTypeInfo = WeatherHistoryConstants.getSensor(sensorType)
        val limitLine = LimitLine(floats.average().toFloat(), "")
        limitLine.lineColor = ContextCompat.getColor(context, dataTypeInfo.colorRes)
        // Dashes and gaps are each 10 long, with no phase offset.
        limitLine.enableDashedLine(10f, 10f, 0f)

        return limitLine
    }

    fun createLegends(
        context: Context,
        dataList: List<HistoryData>,
    ): List<LegendEntry> {
        val ret = mutableListOf<LegendEntry>()
        dataList.forEach {
            // Items without a since date get no legend entry, so the result can be shorter than
            // dataList and its positions need not match dataList's.
            val since = it.since ?: return@forEach
            ret.add(
                createLegend(
                    context,
                    it.sensor,
                    it.comparison,
                    since)
            )
        }
        return ret
    }

    fun createLegend(
        context: Context,
        sensorType: HistorySensorDataType,
        comparison: Boolean,
        since: DateTime
    ): LegendEntry {
        val sensor = WeatherHistoryConstants.getSensor(sensorType)
        var color = ContextCompat.getColor(context, sensor.colorRes)
        var label = context.getString(sensor.labelStringRes)
        if (comparison) {
            // An alpha of 85 out of 255 makes the comparison swatch about one third opaque.
            color = ColorUtils.setAlphaComponent(color, 85)
            // For example, a since date in 2022 and the label Rain give the label 2022: Rain.
            label = "%d: %s".format(since.year, label)
        }
        // NaN form size and line width, with a null dash effect, let the chart legend use its own
        // defaults for this entry.
        return LegendEntry(
            label,
            Legend.LegendForm.DEFAULT,
            Float.NaN,
            Float.NaN,
            null,
            color
        )
    }

    fun createFilledLineDataSets(
        entries: List<Entry>,
        colorRes: Int,
        fillColor: Int,
        fillAlpha: Int,
        lineWidth: Float = 1.5f,
        mode: LineDataSet.Mode = LineDataSet.Mode.LINEAR)
    : List<LineDataSet>? {

        // No entries gives null, not an empty list, so callers must check for null.
        if (entries.isNotEmpty()) {
            val ret = mutableListOf<LineDataSet>()

            ret.add(
                configureFilledLineDataSet(LineDataSet(entries, ""),
                    colorRes,
                    lineWidth,
                    mode,
                    fillColor,
                    fillAlpha
                )
            )

            return ret
        }
        return null
    }

    fun createLineDataSets(
        entries: List<Entry>,
        colorRes: Int,
        lineWidth: Float = 1.5f,
        mode: LineDataSet.Mode = LineDataSet.Mode.LINEAR,
        startPoint: FSChartBuilderPointData? = null,
        endPoint: FSChartBuilderPointData? = null,
        dashed: Boolean = false)
    : List<LineDataSet>? {
        if (entries.isNotEmpty()) {
            val ret = mutableListOf<LineDataSet>()

            ret.add(
                configureLineDataSet(LineDataSet(entries, ""),
                    colorRes,
                    lineWidth,
                    mode,
                    dashed
                )
            )

            // The start and end markers are added as separate point data sets after the line, so
            // the list order is line, then start, then end.
            if (startPoint != null) {
                ret.add(
                    configurePointDataSet(startPoint)
                )
            }

            if (endPoint != null) {
                ret.add(
                    configurePointDataSet(endPoint)
                )
            }

            return ret
        }
        return null
    }

    fun createLineDataSets(
        values: List<WeatherHistoryPoint>,
        incompleteBuckets: List<DateTime>,
        resolution: String?,
        colorRes: Int,
        lineWidth: Float,
        start: Long,
        bucketWidth: Long,
        mode: LineDataSet.Mode = LineDataSet.Mode.LINEAR,
        dashed: Boolean = false,
        maxMinutesSpace: Int = 30
    ) : List<LineDataSet>
}
