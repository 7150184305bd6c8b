/*
 * Turns a time series of fungus risk values into full-height bars coloured by risk band. Points
 * are walked in order. Whenever a point falls below some threshold, the bars collected so far are
 * closed into one data set in the colour of the previous risk, and that threshold's risk becomes
 * current. The result is one data set per run of points.
 */
package com.ralderio.fieldsense.weather.chart.builders.barchart

import android.content.Context

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.model.analysis.CropFungusThreshold
import com.ralderio.fieldsense.model.analysis.FungusRisk
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

/**
 * Creates bar data sets for fungus risk
 */
class FSFungusBarDataGenerator(
    private val context: Context,
): FSBarDataGeneratorInterface {

    fun createBarDataSets(values: List<WeatherHistoryPoint>, thresholds:List<CropFungusThreshold>, start: Long, bucketWidth: Long, maxValue: Float): List<BarDataSet> {
        var entries = mutableListOf<BarEntry>()
        val result = mutableListOf<BarDataSet>()
        var cRisk: FungusRisk = FungusRisk.NONE

        values.forEach {
            val value = it.floatValue
            if (value != null) {
                // Picks the first threshold in list order whose value is above the point, so list
                // order decides the band; a point at or above every threshold keeps the current
                // risk and stays in the open set.
                val threshold = thresholds.firstOrNull { t ->
                    value < t.value
                }
                if (threshold != null) {
                    if (entries.isNotEmpty()) {
                        createBarDataSet(entries, ContextCompat.getColor(context, cRisk.colorRes))?.let { dataSet ->
                            result.add(dataSet)
                        }
                        entries = mutableListOf()
                    }
                    cRisk = threshold.risk
                }
                // Points of zero or below draw no bar but can still switch the risk. x is the
                // bucket index from start plus 0.5, moved back one, e.g. two buckets after start
                // gives 2.5 - 1 = 1.5; every bar is maxValue tall.
                if (value > 0) {
                    val x = ((it.timestamp.millis - start).toFloat() / bucketWidth.toFloat()) + 0.5f
                    entries.add(BarEntry(x - 1, maxValue))
                }
            }
        }
        // Closes the last run, which no later threshold match would flush.
        if (entries.isNotEmpty()) {
            createBarDataSet(entries, ContextCompat.getColor(context, cRisk.colorRes))?.let { dataSet ->
                result.add(dataSet)
            }
        }
        return result
    }

}
