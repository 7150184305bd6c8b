/*
 * Computes cumulative growing degree days from weather history over an inclusive date range. The
 * create factory caps each reading at maxTemp and adds its excess over baseTemp, never negative,
 * to a running total. It records that total at each timestamp. Readings in incomplete buckets
 * split the output into separate series, but the running total carries on across the gap.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import java.io.Serializable
import kotlin.math.max
import kotlin.math.min
import org.joda.time.DateTime

data class GrowingDegreeDaysAnalysis private constructor(val sum: Float,
                                                         val rawPoints: List<WeatherHistoryPoint>,
                                                         val gddPoints: List<List<WeatherHistoryPoint>>,
                                                         val startDate: DateTime,
                                                         val endDate: DateTime,
                                                         val maxTemp: Float,
                                                         val baseTemp: Float): Serializable {
    companion object {
        fun create(weatherHistoryData: HistoryData,
                   startDate: DateTime,
                   endDate: DateTime,
                   maxTemp: Float,
                   baseTemp: Float): GrowingDegreeDaysAnalysis {
            // Both range bounds are inclusive, and points with a null value are dropped before the
            // loop.
            val rawValues = weatherHistoryData.values.filter { it.value != null && (it.timestamp.isEqual(startDate) || it.timestamp.isAfter(startDate)) && (it.timestamp.isEqual(endDate) || it.timestamp.isBefore(endDate)) }

            val sets = mutableListOf<List<WeatherHistoryPoint>>()
            var activeSet = mutableListOf<WeatherHistoryPoint>()
            var gddRunningTotal = 0f
            rawValues.forEach { point ->
                val tempLevel = point.floatValue ?: return@forEach

                // NaN readings are skipped like null floatValues, without closing the current
                // series.
                if (tempLevel.isNaN()) { return@forEach }

                // An incomplete bucket closes the current series and starts a new one
                if (weatherHistoryData.incompleteBuckets.contains(point.timestamp)) {
                    // The set is added even when empty, so back-to-back incomplete buckets yield
                    // empty series.
                    sets.add(activeSet)
                    activeSet = mutableListOf()
                    return@forEach
                }

                var effectiveTemp = tempLevel

                effectiveTemp = min(effectiveTemp, maxTemp).toFloat()

                // Example: with baseTemp 10 and maxTemp 30, a reading of 35 is capped to 30 and
                // adds 20, while a reading of 8 adds 0.
                val gdd = max(0f, (effectiveTemp - baseTemp).toFloat())

                gddRunningTotal += gdd
                activeSet.add(WeatherHistoryPoint(point.timestamp, gddRunningTotal))
            }

            // Closes the last series; with no usable points, sets holds a single empty list.
            sets.add(activeSet)

            // rawPoints receives the unfiltered values, not the range-filtered rawValues.
            return GrowingDegreeDaysAnalysis(gddRunningTotal, weatherHistoryData.values, sets, startDate, endDate, maxTemp, baseTemp)
        }
    }
}
