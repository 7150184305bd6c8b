/*
 * Builds line data for a chart with temperature on x and humidity on y. createWeatherChartLineData
 * draws guide lines to one point found by scanning the air temperature and humidity series from
 * their ends. createEvaporationFillChartLineData returns fixed filled curves in bad, poor, good,
 * poor and bad condition colors. Neither method depends on the other, and each returns a
 * WeatherChartLineData holding only data sets, with empty lists and an empty axis formatter.
 */
package com.ralderio.fieldsense.weather

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSChartBuilderPointData
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSLineDataGenerator
import com.ralderio.fieldsense.weather.chart.data.WeatherChartLineData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import kotlin.math.max

/**
 * Holds only the context used to resolve condition colors. Each call creates its own
 * FSLineDataGenerator.
 */
class SprayingEvaporationChartGenerator(val context: Context) {

  /**
   * Draws an L-shaped guide, so temperature 20 and humidity 60 give (0,60), (20,60), (20,0), with
   * a black end marker on the point. If either series is missing or no index has both values, the
   * result has no data sets.
   */
  fun createWeatherChartLineData(weatherChart: WeatherChart): WeatherChartLineData {
    val lineDataSets = mutableListOf<LineDataSet>()
    val lineDataGen = FSLineDataGenerator()
    var temperature: Float? = null
    var humidity: Float? = null

    weatherChart.data.firstOrNull { it.sensor == HistorySensorDataType.AIR_TEMP }?.let { airTemp ->
      weatherChart.data.firstOrNull { it.sensor == HistorySensorDataType.HUMIDITY }?.let { hum ->
        val temperatures = airTemp.values.reversed()
        // Reversing makes index 0 the last element of each series, so pairs are matched counting
        // from the ends of the lists.
        val humidities = hum.values.reversed()

        // The loop runs to the longer size, but the inner check stops pairing past the shorter
        // list. The first index where both values are non-null wins.
        for (i in 0 until max(temperatures.size, humidities.size)) {
          if (i < temperatures.size && i < humidities.size) {
            if (temperatures[i].value != null && humidities[i].value != null) {
              temperature = temperatures[i].floatValue
              humidity = humidities[i].floatValue
              break
            }
          }
        }

        if (temperature != null && humidity != null) {
          // Prevent temperature and humidity below 0
          val temperatureF = Math.max(temperature!!, 0f)
          val humidityF = Math.max(humidity!!, 0f)
          // A null result from createLineDataSets adds nothing.
          lineDataSets.addAll(lineDataGen.createLineDataSets(
              listOf(Entry(0f, humidityF), Entry(temperatureF, humidityF), Entry(temperatureF, 0f)),
              Color.BLACK,
              mode = LineDataSet.Mode.LINEAR,
              endPoint = FSChartBuilderPointData(Entry(temperatureF, humidityF), Color.BLACK)) ?: listOf<LineDataSet>())
        }
      }
    }

    return WeatherChartLineData(
        lineDataSets,
        listOf(),
        listOf(),
        StringAxisValueFormatter(listOf()))
  }

  /**
   * The curves are fixed reference data, independent of any reading, spanning x 0 to 35. They are
   * added from the highest to the lowest edge. A null return from any createFilledLineDataSets
   * call throws because of !!.
   */
  fun createEvaporationFillChartLineData(): WeatherChartLineData {
    val lineDataGen = FSLineDataGenerator()
    val lineDataSets = mutableListOf<LineDataSet>()

    // Every curve passes its color twice, plus the same 255, 0f and HORIZONTAL_BEZIER. Only the
    // points and the color differ.
    lineDataSets.addAll(lineDataGen.createFilledLineDataSets(
        listOf(
            Entry(0f, 100f),
            Entry(35f, 100f)),
        ContextCompat.getColor(context, R.color.color_condition_bad),
        ContextCompat.getColor(context, R.color.color_condition_bad),
        255,
        0f,
        LineDataSet.Mode.HORIZONTAL_BEZIER)!!)

    // This edge climbs from 89 at x 0 to 92 at x 22, then stays flat.
    lineDataSets.addAll(lineDataGen.createFilledLineDataSets(
        listOf(
            Entry(0f, 89f),
            Entry(5f, 90f),
            Entry(12f, 91f),
            Entry(22f, 92f),
            Entry(35f, 92f)),
        ContextCompat.getColor(context, R.color.color_condition_poor),
        ContextCompat.getColor(context, R.color.color_condition_poor),
        255,
        0f,
        LineDataSet.Mode.HORIZONTAL_BEZIER)!!)

    // This edge rises about one unit per point, from 75 at x 0 to 86 at x 32.
    lineDataSets.addAll(lineDataGen.createFilledLineDataSets(
        listOf(
            Entry(0f, 75f),
            Entry(1f, 76f),
            Entry(3f, 77f),
            Entry(5f, 78f),
            Entry(7f, 79f),
            Entry(9f, 80f),
            Entry(11f, 81f),
            Entry(14f, 82f),
            Entry(17f, 83f),
            Entry(21f, 84f),
            Entry(26f, 85f),
            Entry(32f, 86f),
            Entry(35f, 86f)),
        ContextCompat.getColor(context, R.color.color_condition_good),
        ContextCompat.getColor(context, R.color.color_condition_good),
        255,
        0f,
        LineDataSet.Mode.HORIZONTAL_BEZIER)!!)

    // This curve starts at x 9, so it has no points left of that, and rises from 13 to 52.
    lineDataSets.addAll(lineDataGen.createFilledLineDataSets(
        listOf(
            Entry(9f, 13f),
            Entry(10f, 17f),
            Entry(11f, 20f),
            Entry(12f, 22f),
            Entry(13f, 25f),
            Entry(14f, 27f),
            Entry(15f, 29f),
            Entry(16f, 31f),
            Entry(17f, 33f),
            Entry(18f, 34f),
            Entry(19f, 36f),
            Entry(20f, 37f),
            Entry(21f, 39f),
            Entry(22f, 40f),
            Entry(23f, 41f),
            Entry(24f, 42f),
            Entry(25f, 43f),
            Entry(26f, 44f),
            Entry(27f, 45f),
            Entry(28f, 46f),
            Entry(29f, 47f),
            Entry(30f, 48f),
            Entry(31f, 49f),
            Entry(33f, 50f),
            Entry(34f, 51f),
            Entry(35f, 52f)),
        ContextCompat.getColor(context, R.color.color_condition_poor),
        ContextCompat.getColor(context, R.color.color_condition_poor),
        255,
        0f,
        LineDataSet.Mode.HORIZONTAL_BEZIER)!!)

    // This curve opens with a vertical step at x 15 from 0 to 3. It is the lowest curve across its
    // range, ending at 33.
    lineDataSets.addAll(lineDataGen.createFilledLineDataSets(
        listOf(
            Entry(15f, 0f),
            Entry(15f, 3f),
            Entry(16f, 6f),
            Entry(17f, 8f),
            Entry(18f, 10f),
            Entry(19f, 12f),
            Entry(20f, 14f),
            Entry(21f, 16f),
            Entry(22f, 17f),
            Entry(23f, 19f),
            Entry(24f, 20f),
            Entry(25f, 22f),
            Entry(26f, 23f),
            Entry(27f, 24f),
            Entry(28f, 26f),
            Entry(29f, 27f),
            Entry(30f, 28f),
            Entry(31f, 29f),
            Entry(32f, 30f),
            Entry(33f, 31f),
            Entry(34f, 32f),
            Entry(35f, 33f)),
        ContextCompat.getColor(context, R.color.color_condition_bad),
        ContextCompat.getColor(context, R.color.color_condition_bad),
        255,
        0f,
        LineDataSet.Mode.HORIZONTAL_BEZIER)!!)

    // Only the data sets are filled; the other lists and the formatter's labels stay empty.
    return WeatherChartLineData(
        lineDataSets,
        listOf(),
        listOf(),
        StringAxisValueFormatter(listOf()))
  }

}
