/*
 * Describes the UV index as a Sensor with fixed label, unit, icon and orange color, showing one
 * digit.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

class UvSensor(getValue: (reading: Reading) -> Number = { 0f }) :
        Sensor(SensorDataType.UV_INDEX, R.string.general__uv_index,
                R.string.general__uv_index_unit, R.drawable.ic_uv_text,
                R.color.md_deep_orange_400, 1, getValue)
