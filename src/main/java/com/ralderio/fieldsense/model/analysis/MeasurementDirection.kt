/*
 * Two-valued direction for a measurement: OVER or UNDER.
 */
package com.ralderio.fieldsense.model.analysis

enum class MeasurementDirection {
    OVER, UNDER
}
