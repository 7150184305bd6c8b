/*
 * Draws a pest-risk line chart from weather history. Each series of readings is cut into segments
 * colored by the threshold band its values fall in, with start and end markers, and each
 * threshold's minValue becomes a dashed limit line. populateChart drives this:
 * createMultiColoredLineDataSet uses isSameBucket to spot band changes, getIntersectionValue,
 * getIntersections and getValX to place crossing points, and getColorForValue to color segments.
 * Every helper reads the same threshold list as non-empty, ascending by minValue and
 * non-overlapping.
 */
package com.ralderio.fieldsense.weather

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.CropPestThreshold
import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.ralderio.fieldsense.weather.chart.builders.linechart.FSChartBuilderPointData
import com.ralderio.fieldsense.weather.chart.extras.StringAxisValueFormatter
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import org.joda.time.DateTime

/**
 * Keeps no mutable state, so each populateChart call rebuilds the chart from its arguments alone.
 */
class PestAnalysisChart(private val activity: Activity,
                        private val thresholds: List<CropPestThreshold>) {

  fun populateChart(chart: LineChart,
                    weatherHistoryData: WeatherHistoryData) {

    // With no start time the method returns without touching the chart, visibility included. A
    // missing end time means the range ends now.
    val timeDFrom = weatherHistoryData.since ?: return
    val timeTo = weatherHistoryData.until ?: DateTime.now()
    val readings = weatherHistoryData.data
    // An empty reading list clears old data so the insufficient-data text shows instead.
    if (readings.isNullOrEmpty()) {
      chart.data = null
      chart.noDataText = activity.getString(R.string.general__insufficient_data_to_show)
      chart.fitScreen()
      chart.visibility = View.VISIBLE
      return
    }
    val times = WeatherHistoryConstants.getBuckets(timeDFrom, timeTo)
    // times are bucket boundaries, so n boundaries make n - 1 buckets. Fewer than two boundaries
    // falls through to the no-data display at the end.
    val barsCount = times.size - 1
    if (barsCount > 0) {
      val bucketWidth = WeatherHistoryConstants.getBucketWidth(timeDFrom, timeTo)

      // modify the time axis
      chart.xAxis.axisMaximum = times.size.toFloat()
      // x is measured in buckets from timeDFrom, the same unit createMultiColoredLineDataSet uses.
      chart.xAxis.axisMinimum = 0f
      val xStringValues = WeatherHistoryConstants.getXStringValuesFromDates(times, timeDFrom, timeTo)
      chart.xAxis.valueFormatter = StringAxisValueFormatter(xStringValues)

      val lineData = LineData()

      // Each inner list is one series. Empty series add no segments and no markers.
      readings.forEach { weatherHistoryPoints ->
        if (weatherHistoryPoints.isNotEmpty()) {

          val lineDataSets = createMultiColoredLineDataSet(weatherHistoryPoints, timeDFrom.millis, bucketWidth.width)

          if (lineDataSets.isNotEmpty()) {

            // add chart data sets to the chart
            for (ds in lineDataSets) {
              lineData.addDataSet(ds)
            }

            // colored markers for start and end
            val start = lineDataSets[0]
            // The markers take the color of the first and last segment, which is the band of the
            // first and last plotted value.
            val end = lineDataSets[lineDataSets.size - 1]
            val chartFactory = WeatherChartFactory(activity)
            // Start
            val firstLineData = chartFactory.createLineDataSet(listOf(weatherHistoryPoints.first()), timeDFrom, bucketWidth.width)
            // The one-point data set is built only to get the position WeatherChartFactory gives
            // that reading.
            val startPointData = FSChartBuilderPointData(firstLineData.getEntryForIndex(0),
                start.color)
            // End
            val lastLineData = chartFactory.createLineDataSet(listOf(weatherHistoryPoints.last()), timeDFrom, bucketWidth.width)
            val endPointData = FSChartBuilderPointData(lastLineData.getEntryForIndex(0),
                end.color)

            lineData.addDataSet(ConfiguresDataSets.configurePointDataSet(startPointData))
            lineData.addDataSet(ConfiguresDataSets.configurePointDataSet(endPointData))
          }
        }
      }

      thresholds.forEach { threshold ->
        chart.axisLeft.apply {
          // Each limit line sits at the threshold's minValue and is labeled and colored by its
          // risk.
          val line = LimitLine(threshold.minValue, activity.getString(threshold.risk.labelRes)).apply {
            lineColor = ContextCompat.getColor(activity, threshold.risk.colorRes)
            enableDashedLine(10f, 10f, 0f)
          }
          addLimitLine(line)
        }
      }

      // The empty custom legend stops the unnamed per-segment data sets from showing as legend
      // entries.
      chart.legend.setCustom(emptyList())

      // The lowest threshold minimum becomes the bottom of the left axis.
      thresholds.minByOrNull { it.minValue }?.let {
        chart.axisLeft.axisMinimum = it.minValue
      }

      chart.data = lineData
      chart.fitScreen()
      chart.visibility = View.VISIBLE
      return
    }

    // This is reached only when there are fewer than two bucket boundaries.
    chart.data = null
    chart.noDataText = activity.getString(R.string.general__insufficient_data_to_show)
    chart.fitScreen()
    chart.visibility = View.VISIBLE
  }

  /**
   * Each reading maps to x = (timestamp - timeDFromMillis) / bucketWidth. A reading 7,200,000 ms
   * after the start with 3,600,000 ms buckets lands at x = 2. Consecutive data sets share an end
   * point, so the line stays unbroken while its color changes.
   */
  private fun createMultiColoredLineDataSet(
      points: List<WeatherHistoryPoint>,
      timeDFromMillis: Long,
      bucketWidth: Long): List<LineDataSet> {
    val dataSets = ArrayList<LineDataSet>()
    var entries = mutableListOf<Entry>()

    points.forEach { point ->
      val value = point.floatValue
      // Null readings are skipped, so the line joins straight across the gap.
      if (value != null) {
        val previousEntry = entries.lastOrNull()
        val previousEntryValue = previousEntry?.y

        // This is true for the first point or when the value stays in the same band, and extends
        // the open segment.
        if (isSameBucket(value, previousEntryValue)) {
          entries.add(Entry(((point.timestamp.millis.toFloat() - timeDFromMillis) / bucketWidth), value))
        } else {
          if (previousEntry != null) {
            val entry = Entry((point.timestamp.millis.toFloat() - timeDFromMillis) / bucketWidth, value)
            val interception = getIntersectionValue(entry, previousEntry)
            // When several bands are crossed, the segment closes at the first crossing. The
            // stretch from the first to the last crossing becomes one segment colored for the last
            // crossing's band.
            if (interception.size > 1) {
              entries.add(interception.first())
              dataSets.add(ConfiguresDataSets.configureLineDataSet(
                  LineDataSet(entries, ""), getColorForValue(entries.last().y)))
              entries = mutableListOf(entries.last(), interception.last())
              dataSets.add(ConfiguresDataSets.configureLineDataSet(
                  LineDataSet(entries, ""), getColorForValue(entries.last().y)))
            } else if (interception.size == 1) {
              entries.add(interception.first())
              dataSets.add(ConfiguresDataSets.configureLineDataSet(
                  LineDataSet(entries, ""), getColorForValue(entries.last().y)))
            } else {
              // With no strict crossing, for example a value exactly on a boundary, the segment
              // closes at its previous point.
              dataSets.add(ConfiguresDataSets.configureLineDataSet(
                  LineDataSet(entries, ""), getColorForValue(entries.last().y)))
            }

            val lastEntry = entries.lastOrNull()
            if (lastEntry != null) {
              // The next segment starts at the last point drawn, so segments join without gaps.
              entries = mutableListOf(lastEntry, entry)
            }
          }
        }
      }
    }

    // The still-open segment is closed here and colored by its final value.
    if (entries.isNotEmpty()) {
      dataSets.add(ConfiguresDataSets.configureLineDataSet(
          LineDataSet(entries, ""), getColorForValue(entries.last().y)))
    }

    return dataSets
  }

  private fun getColorForValue(value: Float): Int {
    // The color comes from the last threshold with minValue at or below the value. With minima 0,
    // 10 and 20, a value of 15 takes the second threshold's color. A value below every minimum
    // makes last throw.
    return ContextCompat.getColor(activity, thresholds.last { it.minValue <= value }.risk.colorRes)
  }

  /**
   * The band of pastValue is the first threshold with minValue <= pastValue < maxValue, or an
   * open-ended one. With bands [0,10), [10,20) and [20,∞), a past value of 5 and a value of 12
   * give false. A null pastValue gives true.
   */
  private fun isSameBucket(value: Float, pastValue: Float?) =
      pastValue?.let {
        var result = true
        for (threshold in thresholds) {
          if (it >= threshold.minValue) {
            if (threshold.maxValue != null) {
              if (it < threshold.maxValue) {
                return@let (value >= threshold.minValue) && (value < threshold.maxValue)
              }
            } else {
              return@let value >= threshold.minValue
            }
          }
        }

        // in case value hits the last available threshold
        val lastThreshold = thresholds.last()
        if (lastThreshold.maxValue != null) {
          if (it >= lastThreshold.maxValue) {
            result = value >= lastThreshold.maxValue
          }
        }

        result
      } ?: true

  /**
   * Each crossing is nudged 0.01 toward the previous value so it stays in the closing segment's
   * band. Rising from 5 to 15 across 10 gives y = 9.99. When falling, the boundaries are reversed
   * to keep them in travel order.
   */
  private fun getIntersectionValue(entry: Entry, prevEntry: Entry): List<Entry> {
    val result = ArrayList<Entry>()

    if (entry.y > prevEntry.y) {
      getIntersections(prevEntry.y, entry.y).forEach {
        result.add(Entry(getValX(it, prevEntry.y, entry.y, prevEntry.x, entry.x), it - 0.01f))
      }
    } else {
      getIntersections(entry.y, prevEntry.y).reversed().forEach {
        result.add(Entry(getValX(it, prevEntry.y, entry.y, prevEntry.x, entry.x), it + 0.01f))
      }
    }

    return result
  }

  /**
   * Only maxValue bounds strictly between yMin and yMax count.
   */
  private fun getIntersections(yMin: Float, yMax: Float): List<Float> {
    val result = ArrayList<Float>()
    thresholds.forEach { threshold ->
      threshold.maxValue?.let {
        if (yMin < it && yMax > it) {
          result.add(it)
        }
      }
    }
    return result
  }

  /**
   * Solves x for a given y by linear interpolation. From (2, 5) to (4, 15), y = 10 gives x = 3. It
   * is only reached with yMin ≠ yMax.
   */
  private fun getValX(valY: Float, yMin: Float, yMax: Float, xMin: Float, xMax: Float) = (valY - yMin) * (xMax - xMin) / (yMax - yMin) + xMin

  private fun getValY(valX: Float, yMin: Float, yMax: Float, xMin: Float, xMax: Float) = (valX - xMin) * (yMax - yMin) / (xMax - xMin) + yMin
}
