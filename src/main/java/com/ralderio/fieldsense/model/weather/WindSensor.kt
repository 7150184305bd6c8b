/*
 * Sensor (not a history sensor) for wind speed, with a strong-wind icon and a light blue colour.
 * The speed unit resource is taken from UnitConverter at construction, so each instance keeps the
 * unit in effect then. getValue returns 0 by default.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading
import com.ralderio.fieldsense.utils.UnitConverter

class WindSensor(getValue: (reading: Reading) -> Number = { 0.0f }) : Sensor(
    SensorDataType.WIND_SPEED,
    R.string.general__wind_speed,
    UnitConverter.getInstance(FieldSenseApplication.getInstance()).getWindSpeedUnitRes(),
    R.drawable.wi_strong_wind,
    R.color.md_light_blue_200,
    1,
    getValue
)
