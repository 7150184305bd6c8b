/*
 * History sensor for average wind, drawn in cyan under the general wind label. Its unit resource
 * is read from UnitConverter once, at construction, so an existing instance keeps that unit.
 * getValue maps each reading to a number and returns 0 by default.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

class WindAvgSensor(getValue: (reading: Reading) -> Number = { 0.0f }) : HistorySensor(
    HistorySensorDataType.WIND,
    R.string.general__wind,
    UnitConverter.getInstance(FieldSenseApplication.getInstance()).getWindSpeedUnitRes(),
    R.color.md_cyan_500,
    getValue
)
