/*
 * Describes luminosity as a HistorySensor with the LUX data type, an amber color and a
 * caller-supplied value extractor.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Reading

class LuminositySensor2(getValue: (reading: Reading) -> Number = { 0f }) :
        HistorySensor(HistorySensorDataType.LUX, R.string.general__luminosity, R.string.general__luminosity_unit,
                R.color.md_amber_500, getValue)
