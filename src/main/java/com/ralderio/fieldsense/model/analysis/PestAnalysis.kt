/*
 * Turns air-temperature history into a GDD sum for one crop pest and maps that sum onto the pest's
 * ordered risk thresholds. analyse must run while the pest's date window includes now. It stores
 * its result in gddAnalysis, which currentThreshold and getProgressTowardsNextThreshold then read.
 * Until then, or without temperature data, those two return a no-data threshold and zero progress.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData

import org.joda.time.DateTime

class PestAnalysis(val cropPest : CropPest) : IPestAnalysis {

    var gddAnalysis : GrowingDegreeDaysAnalysis? = null
    override var featureDigitalKey: String? = null

    init {
        // Set once per instance; threats other than the four mapped below get a null key.
        featureDigitalKey = getFeatureKey(cropPest.pestType)
    }

    override fun getTitle(context: Context): String {
        return context.getString(cropPest.pestType.res)
    }

    override fun getSubtitle(context: Context): String {
        return context.getString(R.string.weather_data_analysis__pest_risk_assessment)
    }

    fun getRiskString(context: Context): String? {
        return context.getString(currentThreshold.risk.labelRes)
    }

    override fun analyse(data: Map<HistorySensorDataType, HistoryData?>, isDataRangeStart: Boolean) {
        // Outside the window, or without AIR_TEMP data, gddAnalysis keeps its earlier value, which
        // may still be null.
        if (isValid()) {
            val temperatureData = data[HistorySensorDataType.AIR_TEMP]
            if (temperatureData != null) {
                gddAnalysis = GrowingDegreeDaysAnalysis.create(
                    temperatureData,
                    cropPest.startDate,
                    cropPest.endDate,
                    cropPest.maxTemperature,
                    cropPest.baseTemperature
                )
            }
        }
    }

    override fun isValid(): Boolean {
        // Both bounds are exclusive and checked against the current clock, so the answer changes
        // as time passes.
        return cropPest.startDate.isBeforeNow && cropPest.endDate.isAfterNow
    }

    override fun getValidPeriod(): Pair<DateTime, DateTime> {
        return Pair(cropPest.startDate, cropPest.endDate)
    }

    override fun getImageRes(): Int {
        return R.drawable.ic_pest_fly
    }

    override val currentThreshold : CropPestThreshold get() {
        val gddSum = gddAnalysis?.sum
        if (gddSum != null) {
            // Takes the first threshold whose max is null or at least the sum, so thresholds must
            // be ordered by ascending max. Example: maxes 100, 250, null and sum 180 pick the
            // second.
            val threshold = cropPest.thresholds.firstOrNull { it.maxValue == null || gddSum <= it.maxValue }
            if (threshold != null) {
                return threshold
            }
        }
        // Fallback when nothing has been analysed or no threshold matches the sum.
        return CropPestThreshold(PestRisk.NO_DATA, -1f, -1f, 1)
    }

    override fun getProgressTowardsNextThreshold() : Float {
        val gddSum = gddAnalysis?.sum
        if (gddSum != null) {
            val currentRange = currentThreshold
            // The ratio is the sum over the range's max, not over its width. Example: range
            // 100..250 with sum 180 gives 0.72, and an open range or a sum at the max gives 0.99.
            return if (gddSum < currentRange.minValue) {
                0f
            } else if (currentRange.maxValue == null || gddSum >= currentRange.maxValue) {
                0.99f
            } else {
                gddSum / currentRange.maxValue
            }
        }
        return 0f
    }

    private fun getFeatureKey(threat: Threat) : String? = when(threat) {
        Threat.BRASSICA_POD_MIDGE -> "FEATURE_WEATHER_ANALYSIS_PEST_GALLMIDGE"
        Threat.MEADOW_GRASS_GALL_MIDGE -> "FEATURE_WEATHER_ANALYSIS_PEST_GALLMIDGE_MEADOW_GRASS"
        Threat.CABBAGE_ROOT_FLY -> "FEATURE_WEATHER_ANALYSIS_PEST_CABBAGE_FLY"
        Threat.FRIT_FLY -> "FEATURE_WEATHER_ANALYSIS_PEST_FRIT_FLY"
        else -> null
    }
}
