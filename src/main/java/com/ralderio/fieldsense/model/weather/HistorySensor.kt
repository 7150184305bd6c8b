/*
 * Describes a historical data series: its data type, label and unit strings, color, and a function
 * that pulls a number from each Reading.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.model.realm.Reading
import java.util.UUID

/**
 * getValue is a var, so callers can swap the extraction function after construction.
 */
open class HistorySensor (val sensorDataType: HistorySensorDataType,
                     val labelStringRes: Int,
                     val unitStringRes: Int,
                     val colorRes: Int,
                     var getValue: ((Reading) -> Number) = { 0.0f }) {

    // A random id for each instance, which differs between runs and falls within Int range.
    val id = UUID.randomUUID().hashCode().toLong()
}
