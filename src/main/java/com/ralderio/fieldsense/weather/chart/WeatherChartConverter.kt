/*
 * Turns a WeatherChart's series into line or bar data for a since–until window. Both paths choose
 * a bucket width and bucket list (GDD charts are always daily), ask a generator for legends and
 * limit lines across all series, add one generator call per series using that series' start time,
 * and wrap the result with an x-axis label formatter built from the same buckets. The line path
 * picks its generator by chart sensor and, on wind charts, again per series; the bar path always
 * uses the precipitation generator.
 */
package com.ralderio.fieldsense.weather.chart

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.weather.WeatherChart
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import com.ralderio.fieldsense.weather.chart.builders.barchart.FSPrecipitationBarDataGenerator
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSGDDLineDataGenerator
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineDataGenerator
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineDataGeneratorInterface
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSWindLineDataGenerator
import com.ralderio.fieldsense.weather.chart.data.WeatherChartBarData
import com.ralderio.fieldsense.weather.chart.data.WeatherChartLineData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter

import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import org.joda.time.DateTime

class WeatherChartConverter(private val context: Context) {

    fun createWeatherChartLineData(weatherChart: WeatherChart, since: DateTime, until: DateTime): WeatherChartLineData {
        val bucketWidth: BucketWidth = if (weatherChart.sensor === HistorySensorDataType.GDD) BucketWidth.DAILY else WeatherHistoryConstants.getBucketWidth(since, until)
        val buckets = if (weatherChart.sensor == HistorySensorDataType.GDD) WeatherHistoryConstants.getBucketsFromWidth(BucketWidth.DAILY, since, until) else WeatherHistoryConstants.getBuckets(since, until)
        val dataSets = ArrayList<ILineDataSet>()
        val limitLines = ArrayList<LimitLine>()
        val legends = ArrayList<LegendEntry>()
        var fsLineDataGenerator: FSLineDataGeneratorInterface = if (weatherChart.sensor === HistorySensorDataType.GDD) FSGDDLineDataGenerator() else if (weatherChart.sensor === HistorySensorDataType.WIND) FSWindLineDataGenerator(context) else FSLineDataGenerator()
        // Legends and limit lines come from the generator chosen before the loop, so on a wind
        // chart they come from the wind generator even if later series are drawn by the plain
        // generator.
        legends.addAll(fsLineDataGenerator.createLegends(context, weatherChart.data))

        limitLines.addAll(fsLineDataGenerator.createLimitLines(context, weatherChart.data, weatherChart.sensor))

        for (chartData in weatherChart.data) {

            // On wind charts the generator is re-chosen per series: the wind generator only for
            // the WIND series with spray conditions on and comparison off, the plain generator for
            // every other series.
            if (weatherChart.sensor === HistorySensorDataType.WIND) {
                if (chartData.sensor == HistorySensorDataType.WIND && Preferences.weather().isSprayConditionsEnabled() && !Preferences.weather().isComparisonEnabled()) {
                    fsLineDataGenerator = FSWindLineDataGenerator(context)
                } else {
                    fsLineDataGenerator = FSLineDataGenerator()
                }
            }

            // Under the GDD generator every series takes the GDD sensor's colour; otherwise each
            // series uses its own sensor's colour.
            val historySensor = if (fsLineDataGenerator is FSGDDLineDataGenerator) WeatherHistoryConstants.getSensor(HistorySensorDataType.GDD) else WeatherHistoryConstants.getSensor(chartData.sensor)
            // Comparison series get alpha 85 of 255, roughly a third opaque, and stroke 1 against
            // 1.5 for main series.
            val color = if (chartData.comparison) ColorUtils.setAlphaComponent(ContextCompat.getColor(context, historySensor.colorRes), 85) else ContextCompat.getColor(context, historySensor.colorRes)
            val strokeWidth = if (chartData.comparison) 1f else 1.5f
            // Only DEW_POINT series set dashed, and WIND_MAX series pass 240 as maxMinutesSpace
            // while all others pass 30.
            val fraction = chartData.sensor == HistorySensorDataType.DEW_POINT
            val fillColor = if (chartData.sensor == HistorySensorDataType.WIND_MAX) 240 else 30
            // Each series must have a non-null since or the !! throws.
            dataSets.addAll(fsLineDataGenerator.createLineDataSets(chartData.values, chartData.incompleteBuckets, chartData.resolution, color, strokeWidth, chartData.since!!.millis, bucketWidth.width, dashed = fraction, maxMinutesSpace = fillColor))
        }

        return WeatherChartLineData(dataSets, limitLines, legends, StringAxisValueFormatter(WeatherHistoryConstants.getXStringValuesFromDates(buckets, since, until)))
    }

    /**
     * Sums growing degree days, skipping points with no value and points whose timestamp is listed
     * in incompleteBuckets; readings 22, 35 and 2 add 17, 25 and 0 for 42, and an empty list gives
     * 0.
     */
    fun getGDDAccumulatedValue(values: List<WeatherHistoryPoint>, incompleteBuckets: List<DateTime>): Float {
        var sum = 0f
        for (point in values) {
            val value = point.floatValue ?: continue
            if (!incompleteBuckets.contains(point.timestamp)) {
                // Growing degree days: value capped at 30, base 5, never negative
                sum += Math.max(0f, Math.min(value, 30f) - 5f)
            }
        }
        return sum
    }

    /**
     * Uses the same bucket choice as the line path; limit lines are made before the data sets,
     * legends after them from the chosen width and buckets.
     */
    fun createWeatherChartBarData(weatherChart: WeatherChart, since: DateTime, until: DateTime): WeatherChartBarData {
        val bucketWidth = if (weatherChart.sensor === HistorySensorDataType.GDD) BucketWidth.DAILY else WeatherHistoryConstants.getBucketWidth(since, until)
        val buckets = if (weatherChart.sensor == HistorySensorDataType.GDD) WeatherHistoryConstants.getBucketsFromWidth(BucketWidth.DAILY, since, until) else WeatherHistoryConstants.getBuckets(since, until)
        val dataSets = ArrayList<IBarDataSet>()
        val limitLines = ArrayList<LimitLine>()
        val legends = ArrayList<LegendEntry>()
        val fsBarDataGenerator = FSPrecipitationBarDataGenerator(context)
        limitLines.addAll(fsBarDataGenerator.createLimitLines(context, weatherChart.data))
        for (chartData in weatherChart.data) {
            dataSets.addAll(fsBarDataGenerator.createBarDataSets(chartData.values, chartData.incompleteBuckets, chartData.sensor, chartData.comparison, chartData.since!!.millis, bucketWidth.width))
        }
        legends.addAll(fsBarDataGenerator.createLegends(context, weatherChart.data, bucketWidth, buckets))
        return WeatherChartBarData(dataSets, limitLines, legends, StringAxisValueFormatter(WeatherHistoryConstants.getXStringValuesFromDates(buckets, since, until)))
    }
}
