/*
 * Builds the line data for the spraying wind chart: threshold limit lines, bucketed x-axis labels
 * and line sets for the series. The time range comes from the first series of the chart. When that
 * series has both since and until, every series except wind direction is drawn. Wind goes through
 * the wind-specific generator without unit conversion, and the other series go through the plain
 * generator. Comparison series are fainter and thinner, and without a first series or its bounds
 * all three lists come back empty.
 */
package com.ralderio.fieldsense.weather

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineDataGenerator
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineDataGeneratorInterface
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSWindLineDataGenerator
import com.ralderio.fieldsense.weather.chart.data.WeatherChartLineData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.LineDataSet

/**
 * Keeps nothing but the context, which resolves colors and is handed to the wind generators.
 */
class SprayingWindChartGenerator(val context: Context) {

    fun createWeatherChartLineData(weatherChart: WeatherChart): WeatherChartLineData {

        val bucketWidth = BucketWidth.ONEHOUR

        val lineDataSets = arrayListOf<LineDataSet>()
        val windLimitLines = arrayListOf<LimitLine>()
        val xAxisLabels = arrayListOf<String>()

        // The first series alone supplies since and until, and below it also supplies the
        // resolution used for every series.
        weatherChart.data.firstOrNull()?.apply {
            val since = this.since
            val until = this.until
            if (since != null && until != null) {

                //First Generate Limit Lines
                val windLineDataGenerator: FSLineDataGeneratorInterface = FSWindLineDataGenerator(context, applyUnitConvertion = false)
                // Limit lines are built once from all series and the chart-level sensor, not per
                // series.
                windLimitLines.addAll(windLineDataGenerator.createLimitLines(context, weatherChart.data, weatherChart.sensor))

                //Now Prepare X labels
                xAxisLabels.addAll(WeatherHistoryConstants.getXStringValuesFromDates(WeatherHistoryConstants.getBuckets(bucketWidth, since, until), since, until))

                //Now Prepare line Data
                weatherChart.data.forEach { historyData ->
                    if(historyData.sensor != HistorySensorDataType.WIND_DIRECTION){

                        val lineDataGenerator: FSLineDataGeneratorInterface = if(historyData.sensor == HistorySensorDataType.WIND){
                            FSWindLineDataGenerator(context = context, applyUnitConvertion = false)
                        } else {
                            FSLineDataGenerator()
                        }
                        val sensor = WeatherHistoryConstants.getSensor(historyData.sensor)
                        val color = if (historyData.comparison) {
                            // Alpha 85 of 255 draws comparison series at one third opacity.
                            ColorUtils.setAlphaComponent(ContextCompat.getColor(context, sensor.colorRes), 85)
                        } else {
                            ContextCompat.getColor(context, sensor.colorRes)
                        }
                        // Comparison lines are 1 wide, and the main lines are 1.5.
                        val strokeWidth = if (historyData.comparison) 1f else 1.5f

                        //Dew point skips zero values
                        val noValueIfZero = historyData.sensor == HistorySensorDataType.DEW_POINT
                        // resolution here resolves to the first series through the apply receiver,
                        // while the values, incomplete buckets and start come from each series
                        // itself. The dew point flag is passed in as dashed.
                        lineDataSets.addAll(lineDataGenerator.createLineDataSets(
                                values = historyData.values,
                                incompleteBuckets = historyData.incompleteBuckets,
                                resolution = this.resolution,
                                colorRes = color,
                                lineWidth = strokeWidth,
                                start = historyData.since!!.millis,
                                bucketWidth = bucketWidth.width,
                                dashed = noValueIfZero
                        ))
                    }
                }

            }
        }

        val stringAxisFormatter = StringAxisValueFormatter(xAxisLabels)

        // The second argument carries the wind limit lines, and the third list stays empty.
        return WeatherChartLineData(lineDataSets, windLimitLines, emptyList(), stringAxisFormatter)

    }

}
