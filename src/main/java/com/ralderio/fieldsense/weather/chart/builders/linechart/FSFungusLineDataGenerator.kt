/*
 * Turns weather history points into line data sets for a fungus chart. createLineDataSets maps
 * each non-null point to an x measured in buckets after start plus one, and splits the series
 * wherever the value falls; solid runs are joined by dashed vertical drops.
 * createBackgroundDataSet builds filled bands at the height maxValue, one band for each stretch of
 * equal risk, and points inside a treatment window count as PROTECTED. Both methods keep a current
 * run list, flush it into data sets when its rule breaks, and flush the last run after the loop.
 */
package com.ralderio.fieldsense.weather.chart.builders.linechart

import android.content.Context

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.model.analysis.CropFungusThreshold
import com.ralderio.fieldsense.model.analysis.FungusRisk
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.view.charts.ConfiguresDataSets
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

import org.joda.time.DateTime
import org.joda.time.DurationFieldType

/**
 * Holds the Context only to resolve risk color resources in createBackgroundDataSet.
 */
class FSFungusLineDataGenerator(private val context: Context) : FSLineDataGeneratorInterface {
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

        // This is the current unbroken run; it is emitted as a solid line when a drop ends it, and
        // once more after the loop.
        var standardValues = mutableListOf<Entry>()
        for (index in values.indices) {
            val value = values[index]

            if (value.floatValue != null) {
                val floatValue = value.floatValue!!
                // x counts buckets from start, offset by one: with start 0 and a one-hour
                // bucketWidth, a point at 2h gets x 3. A timestamp off a bucket boundary keeps a
                // fractional x.
                val entry = Entry((((value.timestamp.millis - start).toFloat() / bucketWidth.toFloat()) + 1f), floatValue)

                // With an empty run the entry is its own predecessor, so the first point can never
                // be a drop.
                val previousEntry = standardValues.lastOrNull() ?: entry
                // A drop needs a previous value that is positive and strictly greater; rises, flat
                // stretches and falls from zero or below just extend the run.
                val isDescending =
                    standardValues.isNotEmpty()
                        && previousEntry.y > 0f
                        && previousEntry.y > entry.y

                if (isDescending) {
                    // Values 2, 5, 3 at x 1, 2, 3 emit a solid run (1,2)-(2,5) and a dashed
                    // segment (2,5)-(2,3), then start the next run at (2,3) before adding (3,3).
                    if (previousEntry.x != 0f) {
                        val standardDataSets = createLineDataSets(
                            standardValues,
                            colorRes,
                            lineWidth,
                            mode,
                            FSChartBuilderPointData(standardValues.first(), colorRes),
                            FSChartBuilderPointData(standardValues.last(), colorRes)
                        )

                        if (standardDataSets != null) {
                            lineDataSets.addAll(standardDataSets)
                        }

                        // Bridge the drop with a dashed vertical segment
                        val connectingEntry = Entry(previousEntry.x, floatValue)
                        val dashedDataSets = createDashedLineDataSets(
                            listOf(previousEntry, connectingEntry),
                            colorRes,
                            lineWidth,
                            mode
                        )

                        if (dashedDataSets != null) {
                            lineDataSets.addAll(dashedDataSets)
                        }

                        // The new run begins at the foot of the dashed drop, so the solid line
                        // continues from where the segment ends.
                        standardValues = mutableListOf()
                        standardValues.add(connectingEntry)
                    }
                    else {
                        // When the previous x is exactly 0 nothing is emitted; the run is
                        // discarded and restarted at that x with the new value.
                        standardValues = mutableListOf()
                        standardValues.add(Entry(previousEntry.x, floatValue))
                    }
                }
                standardValues.add(entry)
            }
        }
        // Flushes the trailing run, which no drop ended.
        if (standardValues.isNotEmpty()) {
            val standardDataSets = createLineDataSets(
                standardValues, colorRes, lineWidth, mode,
                FSChartBuilderPointData(standardValues.first(), colorRes),
                FSChartBuilderPointData(standardValues.last(), colorRes)
            )

            if (standardDataSets != null) {
                lineDataSets.addAll(standardDataSets)
            }
        }

        return lineDataSets
    }

    private fun createDashedLineDataSets(
        entries: List<Entry>,
        colorRes: Int,
        lineWidth: Float = 1.5f,
        mode: LineDataSet.Mode = LineDataSet.Mode.LINEAR
    ): List<LineDataSet>? {
        // An empty list yields null rather than an empty list, and callers skip null.
        if (entries.isNotEmpty()) {
            val dashedDataSets = mutableListOf<LineDataSet>()
            val dataSet = ConfiguresDataSets.configureLineDataSet(
                LineDataSet(entries, ""),
                colorRes,
                lineWidth,
                mode
            )
            // Dash length 10, gap 10, phase 0.
            dataSet.enableDashedLine(10f, 10f, 0f)
            dashedDataSets.add(dataSet)
            return dashedDataSets
        }
        return null
    }

    /**
     * Every band entry sits at maxValue, so the filled area reaches that height wherever a
     * treatment or a risk other than NONE applies.
     */
    fun createBackgroundDataSet(
        values: List<WeatherHistoryPoint>,
        thresholds: List<CropFungusThreshold>,
        treatment: Treatment?,
        start: Long,
        bucketWidth: Long,
        maxValue: Float
    ): List<LineDataSet> {
        val backgroundDataSets = mutableListOf<LineDataSet>()
        var backgroundDataSetValues = mutableListOf<Entry>()

        // previousRisk is the risk of the open band, and previousEntry is the last point placed;
        // it seeds the next band so that adjoining bands share an edge x.
        var previousRisk = FungusRisk.NONE
        var previousEntry: Entry? = null
        for (value in values) {
            // Protection ends at the treatment timestamp plus duration days; the end is recomputed
            // for each point, though it depends only on treatment.
            val treatmentEndDate = treatment?.timestamp?.withFieldAdded(
                DurationFieldType.days(),
                treatment.duration
            )
            // A point is protected when it falls after the treatment start (exclusive) and up to
            // the end date (inclusive); with no treatment, no point is protected.
            val futureEdgeDate = treatment != null && treatmentEndDate != null
                    && value.timestamp.isAfter(treatment.timestamp)
                    && (value.timestamp.isBefore(treatmentEndDate)
                    || value.timestamp.isEqual(treatmentEndDate))
            if (futureEdgeDate) {
                val x = (value.timestamp.millis - start).toFloat() / bucketWidth.toFloat()
                val entry = Entry(x + 1f, maxValue)
                // Only the first point of a protected stretch closes the previous band in that
                // band's color and starts a new one.
                if (previousRisk != FungusRisk.PROTECTED) {
                    if (backgroundDataSetValues.isNotEmpty()) {
                        val color = ContextCompat.getColor(context, previousRisk.colorRes)
                        createFilledLineDataSets(
                            backgroundDataSetValues,
                            color,
                            color,
                            255,
                            0f
                        )?.let {
                            backgroundDataSets.addAll(it)
                        }
                    }

                    backgroundDataSetValues =
                        previousEntry?.let { mutableListOf(it) } ?: mutableListOf()

                    previousRisk = FungusRisk.PROTECTED
                }
                backgroundDataSetValues.add(entry)
                previousEntry = entry
            }
            else {
                value.floatValue?.let { floatValue ->
                    val currentRisk = thresholds.firstOrNull { floatValue < it.value }
                    if (currentRisk != null) {
                        val x = (value.timestamp.millis - start)
                            .toFloat() / bucketWidth.toFloat()
                        val entry = Entry(x + 1f, maxValue)
                        // A risk change flushes the open band in the old risk's color and reseeds
                        // the new band from previousEntry.
                        if (previousRisk != currentRisk.risk) {
                            if (backgroundDataSetValues.isNotEmpty()) {
                                val color = ContextCompat.getColor(context, previousRisk.colorRes)
                                createFilledLineDataSets(
                                    backgroundDataSetValues,
                                    color,
                                    color,
                                    255,
                                    0f
                                )?.let {
                                    backgroundDataSets.addAll(it)
                                }
                            }
                            backgroundDataSetValues =
                                previousEntry?.let { mutableListOf(it) } ?: mutableListOf()
                            previousRisk = currentRisk.risk
                        }
                        // NONE points are not added, but they still become previousEntry, so the
                        // next band starts at them.
                        if (previousRisk != FungusRisk.NONE) {
                            backgroundDataSetValues.add(entry)
                        }
                        previousEntry = entry
                    }
                }
            }
        }
        // Closes the band still open after the last point, in the color of the last risk seen.
        if (backgroundDataSetValues.isNotEmpty()) {
            val color = ContextCompat.getColor(context, previousRisk.colorRes)

            createFilledLineDataSets(backgroundDataSetValues, color, color, 255, 0f)?.let {
                backgroundDataSets.addAll(it)
            }
        }
        return backgroundDataSets
    }
}
