/*
 * History sensor for wind gusts, drawn in blue grey. Its unit resource comes from UnitConverter
 * when the instance is constructed, so a later unit change is not picked up by that instance.
 * getValue returns 0 for every reading by default.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

class WindMaxSensor(getValue: (reading: Reading) -> Number = { 0.0f }) : HistorySensor(
    HistorySensorDataType.WIND_MAX,
    R.string.general__wind_gust,
    UnitConverter.getInstance(FieldSenseApplication.getInstance()).getWindSpeedUnitRes(),
    R.color.md_blue_grey_500,
    getValue
)
