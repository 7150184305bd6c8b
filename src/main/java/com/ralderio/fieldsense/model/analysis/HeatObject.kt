/*
 * Season settings: base temperature, temperature cap, run length in days, and the analysis window.
 */
package com.ralderio.fieldsense.model.analysis

import java.io.Serializable

import org.joda.time.DateTime

data class HeatObject(
        val baseTemperature: Float, val maxTemperature: Float, val baseNumberOfDays: Int,
        val startDate: DateTime, val endDate: DateTime): Serializable
