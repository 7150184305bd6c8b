/*
 * Describes the UV index as a HistorySensor with the UV data type and fixed label, unit and color.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

class UvSensor2(getValue: (reading: Reading) -> Number = { 0f }) :
        HistorySensor(HistorySensorDataType.UV, R.string.general__uv_index,
                R.string.general__uv_index_unit, R.color.md_deep_orange_400, getValue)
