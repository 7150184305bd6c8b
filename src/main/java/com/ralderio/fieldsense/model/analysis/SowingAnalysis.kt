/*
 * Judges whether soil temperature suits sowing a crop by comparing readings with the crop's
 * optimal temperature in the direction its CropSowing gives (OVER means readings must be above it,
 * otherwise below). The constructor stores the current temperature in Celsius when unit conversion
 * is on. analyse(data, ...) sets percent, sowingState and stable from the soil-temperature
 * history, but only while now lies inside the crop's start/end window. The per-point analyse
 * expects points in time order: it remembers the previous point and when the threshold was first
 * crossed, and reports OPTIMAL once that crossing is at least stability days old.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint
import com.ralderio.fieldsense.utils.UnitConverter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.Duration

class SowingAnalysis() : ISowingAnalysis {

    override var sowingState: SowingState = SowingState.UNSUITABLE
    override var percent: Float = 0f
    override var stable: Float = 0f
    override lateinit var cropSowing: CropSowing

    /**
     * Held in Celsius after construction; while null, analyse(data, ...) changes nothing.
     */
    var currentTemperature: Float? = null
    private var prevWeatherHistoryPoint: WeatherHistoryPoint? = null
    /**
     * Start of the current run on the good side of the threshold; reset to null whenever a point
     * falls back.
     */
    private var suitableReachedDateTime: DateTime? = null
    override var featureDigitalKey: String? = null
    override fun getImageRes(): Int
        = R.drawable.wi_thermometer

    constructor(cropSowing: CropSowing, currentTemperature: Float?) : this() {
        this.cropSowing = cropSowing
        this.featureDigitalKey = cropSowing.cropType.getFeatureKey()
        val unitConverter = UnitConverter.getInstance(FieldSenseApplication.getInstance())
        this.currentTemperature = if (unitConverter.isTemperatureConversionEnabled) {
            unitConverter.convertTemperatureToCelcius(currentTemperature)
        } else {
            currentTemperature
        }
    }

    override fun getTitle(context: Context): String = context.getString(cropSowing.cropType.titleRes)

    override fun getSubtitle(context: Context): String = context.getString(R.string.weather_data_analysis__sowing_weather)

    /**
     * Returns early outside the valid window or when soil data or the current temperature is
     * missing, so percent, state and stable keep their earlier values.
     */
    override fun analyse(data: Map<HistorySensorDataType, HistoryData?>, isDataRangeStart: Boolean) {
        if (!isValid()) {
            return
        }

        val soilTemperatuteData = data[HistorySensorDataType.SOIL_TEMP]
        if (soilTemperatuteData == null || currentTemperature == null) {
            return
        }

        if (cropSowing.measurementDirection == MeasurementDirection.OVER) {
            if (currentTemperature!! > cropSowing.optimalTemperature) {
                // The last reading still below optimum marks when the soil was last too cold, and
                // stable is counted from it.
                val underOptimal = soilTemperatuteData.values.filter { it.floatValue?.let { it < cropSowing.optimalTemperature } ?: false }
                // The first point is passed only at the start of the data range, so stable can
                // fall back to that point when no reading is on the wrong side.
                this.analyseWhenOptimalTemperatureIsReached(underOptimal, if (isDataRangeStart) soilTemperatuteData.values.firstOrNull() else null)
            } else {
                // Example: optimum 10 and current 8 give 0.8; negative temperatures are clamped to
                // 0.
                percent = maxOf(currentTemperature!!.div(cropSowing.optimalTemperature), 0f)
            }
        } else {
            if (currentTemperature!! < cropSowing.optimalTemperature) {
                val overOptimal = soilTemperatuteData.values.filter { it.floatValue?.let { it > cropSowing.optimalTemperature } ?: false }
                this.analyseWhenOptimalTemperatureIsReached(overOptimal, if (isDataRangeStart) soilTemperatuteData.values.firstOrNull() else null)
            } else {
                // Example: optimum 10 and current 12 give about 0.833; the result is capped at 1.
                percent = minOf(cropSowing.optimalTemperature.div(currentTemperature!!), 1f)
            }

        }
    }

    /**
     * A point with a null value returns UNSUITABLE and does not become the previous point.
     */
    override fun analyse(point: WeatherHistoryPoint): SowingState {
        var state = SowingState.UNSUITABLE

        point.floatValue?.let {
            val temp = it
            val optTemp = cropSowing.optimalTemperature
            val date = point.timestamp

            if (cropSowing.measurementDirection == MeasurementDirection.OVER) {
                if (temp > optTemp) {
                    if (isOptimal(date)) {
                        state = SowingState.OPTIMAL
                    } else {
                        // Only the first crossing is stored, because setOptimalDateTime ignores
                        // later times until a reset.
                        setOptimalDateTimeFromPoint(point)
                        state = SowingState.SUITABLE
                    }
                } else {
                    // Falling back to the wrong side ends the run, so the stability count restarts
                    // at the next crossing.
                    setOptimalDateTime(null)
                }
            } else {
                if (temp < optTemp) {
                    if (isOptimal(date)) {
                        state = SowingState.OPTIMAL
                    } else {
                        setOptimalDateTimeFromPoint(point)
                        state = SowingState.SUITABLE
                    }
                } else {
                    setOptimalDateTime(null)
                }
            }

            prevWeatherHistoryPoint = point
        }

        return state
    }

    /**
     * Example: threshold reached on day 1 with stability 3 gives day 4.
     */
    fun getOptimalDateTime(): DateTime? = suitableReachedDateTime?.plusDays(cropSowing.stability.toInt())

    private fun isOptimal(time: DateTime): Boolean {
        suitableReachedDateTime?.let {
            // Days.daysBetween counts whole days, so 2 days 23 hours counts as 2.
            val daysBetween = Days.daysBetween(it, time)

            if (daysBetween.days >= cropSowing.stability) {
                return true
            }
        }

        return false
    }

    // Estimates the moment the optimal temperature was crossed between the previous point and this one
    private fun setOptimalDateTimeFromPoint(point: WeatherHistoryPoint) {
        prevWeatherHistoryPoint?.apply {
            // Example: previous 8 at 0 ms, current 12 at 4000 ms and optimum 10 give a crossing at
            // 2000 ms.
            val lerpDateTimeValue = getValX(
                cropSowing.optimalTemperature,
                this.floatValue!!, point.floatValue!!,
                this.timestamp.millis.toFloat(), point.timestamp.millis.toFloat()).toLong()
            setOptimalDateTime(DateTime(lerpDateTimeValue))

        } ?: setOptimalDateTime(point.timestamp)
    }

    // Keeps the first reached time; null resets it
    private fun setOptimalDateTime(time: DateTime?) {
        if (time != null) {
            if (suitableReachedDateTime == null) {
                suitableReachedDateTime = time
            }
        } else {
            suitableReachedDateTime = time
        }
    }

    private fun analyseWhenOptimalTemperatureIsReached(values: List<WeatherHistoryPoint>, first: WeatherHistoryPoint? = null) {
        // Reached only when the current temperature is already past the optimum.
        percent = 0.999f
        val nowInUtc = DateTime.now().withZone(DateTimeZone.UTC)

        values.lastOrNull().let {
            if (it != null) {
                sowingState = SowingState.SUITABLE
                val duration = Duration(it.timestamp, nowInUtc)
                // Whole hours since that reading divided by 24, so 36 hours gives 1.5 days.
                stable = duration.standardHours.toFloat() / 24f
            } else {
                if (first != null) {
                    sowingState = SowingState.SUITABLE
                    val duration = Duration(first.timestamp, nowInUtc)
                    stable = duration.standardHours.toFloat() / 24f
                } else {
                    // No reading on the wrong side and no range start means the soil has stayed
                    // good the whole time, so stable is set to the full stability.
                    sowingState = SowingState.OPTIMAL
                    stable = cropSowing.stability.toFloat()
                }
            }
        }
    }

    override fun isValid(): Boolean {
        // Both bounds are strict, so the analysis is invalid exactly at the start or end instant.
        return cropSowing.startDate.isBeforeNow && cropSowing.endDate.isAfterNow
    }

    override fun getValidPeriod(): Pair<DateTime, DateTime> {
        return Pair(cropSowing.startDate, cropSowing.endDate)
    }

    /**
     * Crop types outside these five get a null key.
     */
    private fun CropType.getFeatureKey(): String? {
        return when (this) {
            CropType.CORN -> "FEATURE_WEATHER_ANALYSIS_SOWING_CORN"
            CropType.GRAIN_WINTER -> "FEATURE_WEATHER_ANALYSIS_SOWING_GRAIN_WINTER"
            CropType.GRAIN_SPRING -> "FEATURE_WEATHER_ANALYSIS_SOWING_GRAIN_SPRING"
            CropType.RAPESEED_WINTER -> "FEATURE_WEATHER_ANALYSIS_SOWING_RAPESEED_WINTER"
            CropType.RAPESEED_SPRING -> "FEATURE_WEATHER_ANALYSIS_SOWING_RAPESEED_SPRING"
            else -> null
        }
    }

    // Linear interpolation: x at which the line through (xMin, yMin) and (xMax, yMax) reaches valY
    private fun getValX(valY: Float, yMin: Float, yMax: Float, xMin: Float, xMax: Float): Float {
        return ((valY - yMin) * (xMax - xMin) / (yMax - yMin) + xMin)
    }
}
