/*
 * Estimates growing-degree-day (GDD) progress, average temperature and a heat-season state machine
 * from rain and air-temperature history, using only points inside the HeatObject window. analyse
 * replaces the rain series and takes the reported rain total. It then walks the filtered
 * temperature points: each value is capped, drives the state machine, feeds the running average
 * and adds max(0, capped - base) to gddSum. heatObject must be assigned before isValid,
 * getValidPeriod or analyse is called. The state, dates and day counters carry over between
 * analyse calls, while gddSum and the series restart on every call.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint

import org.joda.time.DateTime
import org.joda.time.Days

import kotlin.math.max
import kotlin.math.min

class HeatAnalysis : IAnalysisItem {

    /**
     * Leaves heatObject unassigned, so reading it through any member throws until it is set.
     */
    constructor()

    constructor(heatObject: HeatObject) {
        this.heatObject = heatObject
    }

    /**
     * Settings used to estimate GDD progress
     */
    lateinit var heatObject: HeatObject

    /**
     * Copied from the RAIN data's reported total rather than summed from points; it keeps its
     * previous value when that total is null.
     */
    var accumulatedRain = 0f

    var gddSum: Float = 0f

    /**
     * Mean of the raw, uncapped readings from the current pass; it stays unchanged when the pass
     * has no usable points.
     */
    var averageTemp: Double = 0.0

    /**
     * First point of the current warm run; it is cleared whenever a cold point breaks the run
     * during STARTING.
     */
    var startedDate: DateTime? = null
    var endedDate: DateTime? = null

    /**
     * Counts consecutive warm points while STARTING. For example, with baseNumberOfDays 5, five
     * warm points in a row reach STARTED, but a cold third point resets the count to 0.
     */
    var startingDays = 0
    var endingDays = 0
    /**
     * Includes cold points in the first 60 days of STARTED, but not the cold points counted while
     * ENDING.
     */
    var seasonDays = 0

    /**
     * Each inner list is one segment, and rain always gets exactly one segment; the temperature
     * and GDD lists grow in parallel, one segment per incomplete bucket plus a trailing one.
     */
    var precipitationPoints: MutableList<List<WeatherHistoryPoint>> = mutableListOf()
    var temperaturePoints: MutableList<List<WeatherHistoryPoint>> = mutableListOf()
    var gddPoints: MutableList<List<WeatherHistoryPoint>> = mutableListOf()

    /**
     * Moves STARTING -> STARTED -> ENDING -> ENDED; ENDING can fall back to STARTED, and ENDED is
     * final.
     */
    var state = HeatSeasonState.STARTING

    override var featureDigitalKey: String? = "FEATURE_WEATHER_ANALYSIS_DASHBOARD_GROWTH_SEASON"

    /**
     * STARTED moves to ENDING only on a cold point more than this many days after startedDate.
     */
    private val minimumSeasonDays = 60

    override fun getTitle(context: Context): String {
        return context.getString(R.string.weather_data_analysis__heat_title)
    }

    override fun getSubtitle(context: Context): String {
        // The current calendar year, independent of the season window.
        return DateTime.now().year.toString()
    }

    override fun getValidPeriod(): Pair<DateTime, DateTime> {
        return Pair(heatObject.startDate, heatObject.endDate)
    }

    override fun analyse(data: Map<HistorySensorDataType, HistoryData?>, isDataRangeStart: Boolean) {
        // Outside the window nothing is recomputed, so earlier results stay.
        if (!isValid())
            return

        // precipitationPoints filtered data for expected range
        // taking accumulated rain as reported
        data[HistorySensorDataType.RAIN]?.apply {
            // Both window ends are inclusive, and points with null values are dropped.
            val filtered = values.filter { it.value != null && (it.timestamp.isEqual(heatObject.startDate) || it.timestamp.isAfter(heatObject.startDate)) && (it.timestamp.isEqual(heatObject.endDate) || it.timestamp.isBefore(heatObject.endDate)) }
            precipitationPoints = mutableListOf()
            accumulated?.let { accumulatedRain = it }
            // Points whose floatValue is null are also skipped.
            precipitationPoints.add(filtered.mapNotNull { d -> d.floatValue?.let { WeatherHistoryPoint(d.timestamp, it) } })
        }

        // temperaturePoints & averageTemp & gddPoints & gddSum filtered data for expected range
        data[HistorySensorDataType.AIR_TEMP]?.apply {
            gddSum = 0f
            temperaturePoints = mutableListOf()
            gddPoints = mutableListOf()
            var temperaturePoint = mutableListOf<WeatherHistoryPoint>()
            var gddPoint = mutableListOf<WeatherHistoryPoint>()
            val temperatures = mutableListOf<Float>()
            val filtered = values.filter { it.value != null && (it.timestamp.isEqual(heatObject.startDate) || it.timestamp.isAfter(heatObject.startDate)) && (it.timestamp.isEqual(heatObject.endDate) || it.timestamp.isBefore(heatObject.endDate)) }
            for (point in filtered) {
                // Null or NaN readings are skipped without splitting a segment.
                val value = point.floatValue ?: continue
                if (value.isNaN()) continue
                // An incomplete bucket closes the current segments and starts new ones; the point
                // itself adds nothing to the state, average or GDD. Consecutive buckets add empty
                // segments.
                if (incompleteBuckets.contains(point.timestamp)) {
                    gddPoints.add(gddPoint)
                    temperaturePoints.add(temperaturePoint)
                    temperaturePoint = mutableListOf()
                    gddPoint = mutableListOf()
                    continue
                }
                // The capped value drives the state and GDD, while the raw value goes to the
                // series and the average.
                val currentValue = min(value, heatObject.maxTemperature)
                // update state
                when (state) {
                    HeatSeasonState.STARTING -> {
                        // The comparison is strict, so a value equal to the base counts as cold
                        // and resets the run.
                        if (currentValue > heatObject.baseTemperature) {
                            startingDays++
                            seasonDays++
                            if (startedDate == null) {
                                startedDate = point.timestamp
                            }
                            if (startingDays == heatObject.baseNumberOfDays) {
                                state = HeatSeasonState.STARTED
                            }
                        } else {
                            startedDate = null
                            startingDays = 0
                            seasonDays = 0
                        }
                    }
                    HeatSeasonState.STARTED -> {
                        // Here a value equal to the base counts as warm. startedDate is set,
                        // because STARTED is reached only from a warm STARTING point.
                        if (currentValue < heatObject.baseTemperature) {
                            val diff = Days.daysBetween(startedDate, point.timestamp)
                            // For example, a season started June 1 with a cold point on August 5
                            // gives 65 days, which is over 60, so the state becomes ENDING.
                            if (diff.days > minimumSeasonDays) {
                                state = HeatSeasonState.ENDING
                                endedDate = point.timestamp
                                // The cold point that triggers ENDING counts as the first ending
                                // day.
                                endingDays = 1
                            } else {
                                seasonDays++
                            }
                        } else {
                            seasonDays++
                        }
                    }
                    HeatSeasonState.ENDING -> {
                        if (currentValue < heatObject.baseTemperature) {
                            // After baseNumberOfDays consecutive cold points the season ends, and
                            // endedDate keeps the first cold point.
                            endingDays++
                            if (endingDays == heatObject.baseNumberOfDays) {
                                state = HeatSeasonState.ENDED
                            }
                        } else {
                            // Any warm point cancels the ending and resumes the season.
                            state = HeatSeasonState.STARTED
                            seasonDays++
                            endingDays = 0
                            endedDate = null
                        }
                    }
                    HeatSeasonState.ENDED -> {
                        // if ended then do not check anymore
                    }
                }
                temperaturePoint.add(WeatherHistoryPoint(point.timestamp, value))

                // add value to average
                temperatures.add(value)
                averageTemp = temperatures.average()

                // add current gdd value
                val thermalDegree = max(0f, currentValue - heatObject.baseTemperature)
                gddSum += thermalDegree
                // Stores the cumulative sum, so within a pass the GDD series never decreases.
                gddPoint.add(WeatherHistoryPoint(point.timestamp, gddSum))
            }
            // placing last uncompleted data
            temperaturePoints.add(temperaturePoint)
            gddPoints.add(gddPoint)
        }
    }

    override fun isValid(): Boolean {
        // True only while now lies strictly inside the window.
        return heatObject.startDate.isBeforeNow
                && heatObject.endDate.isAfterNow
    }

    override fun getImageRes(): Int {
        return -1
    }

    fun getDaysInSeason(): Int {
        return seasonDays
    }
}
