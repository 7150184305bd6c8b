/*
 * Describes precipitation as a HistorySensor with the RAIN data type, a blue color and a unit
 * label resolved through UnitConverter.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

/**
 * The unit resource is read when the object is built, so instances made before a unit change keep
 * the old label.
 */
class PrecipitationSensor2(getValue: (reading: Reading) -> Number = { 0f }) :
        HistorySensor(HistorySensorDataType.RAIN, R.string.general__precipitation,
                UnitConverter.getInstance(FieldSenseApplication.getInstance()).getPrecipitationUnitRes(),
                R.color.md_blue_800, getValue)
