/*
 * Describes soil temperature as a HistorySensor with the SOIL_TEMP data type, a brown color and a
 * unit label resolved through UnitConverter.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

/**
 * The unit resource is read at construction, so earlier instances keep whatever unit label was
 * active then.
 */
class SoilTemperatureSensor2(getValue: (reading: Reading) -> Number = { 0f }) :
        HistorySensor(HistorySensorDataType.SOIL_TEMP, R.string.general__soil_temperature,
                UnitConverter.getInstance(FieldSenseApplication.getInstance()).getTemperatureUnitRes(),
                R.color.md_brown_800, getValue)
