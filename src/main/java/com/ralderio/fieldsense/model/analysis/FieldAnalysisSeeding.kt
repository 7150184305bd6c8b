/*
 * Soil temperature and day counts used to judge sowing readiness.
 */
package com.ralderio.fieldsense.model.analysis

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

class FieldAnalysisSeeding(
    val soilTempBase: Float,
    val soilTempTarget: Float,
    val soilTempCurrent: Float,
    val soilTempThreshold: Float,
    val progress: Float,
    val targetDays: Float,
    val currentDays: Float,
    val suitability: SowingState
) {

    /**
     * Worked out again on each read. Both day counts are cut to whole days first, so 10.7 and 3.2
     * give a date 7 days from now, and a larger currentDays gives a past date.
     */
    val optimalSowingDate: DateTime
        get() = DateTime.now().plusMinutes(TimeUnit.DAYS.toMinutes(targetDays.toLong() - currentDays.toLong()).toInt())
}
