/*
 * Holds one serializable time-stamped reading whose value and trigger type may both be null.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import org.joda.time.DateTime
import java.io.Serializable

data class WeatherFungusPoint(
    var timestamp: DateTime, var value: Float?, var triggerType: HistorySensorDataType?
) : Serializable {

}
