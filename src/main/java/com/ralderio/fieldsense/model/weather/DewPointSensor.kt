/*
 * Builds a HistorySensor tagged DEW_POINT, with a dark blue color and a temperature unit that
 * UnitConverter picks.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

/**
 * The unit is resolved through the application instance during construction, and stays fixed for
 * the object's lifetime.
 */
class DewPointSensor(getValue: (Reading) -> Number = { 0.0f }) : HistorySensor(
        HistorySensorDataType.DEW_POINT,
        R.string.general__dewpoint,
        UnitConverter.getInstance(FieldSenseApplication.getInstance()).getTemperatureUnitRes(),
        R.color.md_blue_800,
        getValue
)
