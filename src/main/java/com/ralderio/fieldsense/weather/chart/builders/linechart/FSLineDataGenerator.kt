/*
 * Turns a series of weather history points into line data sets, splitting it wherever the line
 * must break. A fold walks the points, carrying the open segment's entries and the previous point.
 * A point in an incomplete bucket closes the segment. So does a gap longer than maxMinutesSpace
 * minutes, but only when no resolution is given. Each closed segment, and the one still open at
 * the end, goes to the seven-argument createLineDataSets overload, and its sets are appended in
 * series order.
 */
package com.ralderio.fieldsense.weather.chart.builders.linechart

import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

import org.joda.time.DateTime
import org.joda.time.Minutes

class FSLineDataGenerator
    : FSLineDataGeneratorInterface {
    override fun createLineDataSets(
            values : List<WeatherHistoryPoint>,
            incompleteBuckets : List<DateTime>,
            resolution : String?,
            colorRes : Int,
            lineWidth : Float,
            start : Long,
            bucketWidth : Long,
            mode : LineDataSet.Mode,
            dashed : Boolean,
            maxMinutesSpace : Int
    ): MutableList<LineDataSet> {
        val dataSets = mutableListOf<LineDataSet>()
        values.fold(
                Pair<MutableList<Entry>, WeatherHistoryPoint?>(mutableListOf(), null)
        ) { (currentEntries, previousPoint), point ->
            var entries = currentEntries
            var previous = previousPoint

            // Points without a float value are skipped outright and do not update previous, so the
            // next gap is measured across them.
            point.floatValue?.let { value ->
                if (incompleteBuckets.contains(point.timestamp)) {
                    // The incomplete point itself is never plotted; the segment so far, possibly
                    // empty with null end points, is turned into data sets.
                    createLineDataSets(
                            entries,
                            colorRes,
                            lineWidth,
                            mode,
                            entries.firstOrNull()?.let { first ->
                                FSChartBuilderPointData(first, colorRes)
                            },
                            entries.lastOrNull()?.let { last ->
                                FSChartBuilderPointData(last, colorRes)
                            },
                            dashed
                    )?.let { newDataSets ->
                        dataSets.addAll(newDataSets)
                    }
                    // Start a new segment; the finished entries stay with their data sets
                    entries = mutableListOf()
                    // Clearing previous means no gap check is made against points before the
                    // incomplete bucket.
                    previous = null
                } else {
                    // Previous is only tracked, and gaps only checked, when no resolution is
                    // given.
                    if (resolution == null) {
                        previous?.run {
                            val timeDifference = Minutes.minutesBetween(timestamp, point.timestamp)
                            // For example, two points 40 minutes apart with maxMinutesSpace 30
                            // close the segment, and the later point opens the next one.
                            if (timeDifference.minutes > maxMinutesSpace) {
                                createLineDataSets(
                                        entries,
                                        colorRes,
                                        lineWidth,
                                        mode,
                                        entries.firstOrNull()?.let { first ->
                                            FSChartBuilderPointData(first, colorRes)
                                        },
                                        entries.lastOrNull()?.let { last ->
                                            FSChartBuilderPointData(last, colorRes)
                                        },
                                        dashed
                                )?.let { newDataSets ->
                                    dataSets.addAll(newDataSets)
                                }
                                entries = mutableListOf()
                            }
                        }
                        previous = point
                    }

                    // x position in bucket units, counted from the start
                    val xPoint = (point.timestamp.millis - start)
                            .toFloat() / bucketWidth
                    // For example, with start 0 and bucketWidth 3,600,000 ms, a point at 5,400,000
                    // ms lands at x = 1.5.
                    entries.add(Entry(xPoint, value))
                }
            }
            Pair(entries, previous)
        }
                .first
                .takeIf { it.isNotEmpty() }
                ?.run {
                    // The last segment is converted only if it has entries, so a trailing
                    // incomplete bucket adds nothing more.
                    createLineDataSets(
                            this,
                            colorRes,
                            lineWidth,
                            mode,
                            FSChartBuilderPointData(first(), colorRes),
                            FSChartBuilderPointData(last(), colorRes),
                            dashed
                    )?.let {
                        dataSets.addAll(it)
                    }
                }

        return dataSets
    }
}
