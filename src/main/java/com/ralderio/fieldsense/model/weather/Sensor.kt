/*
 * Base description of a displayable sensor: data type, label, unit, icon and color resources,
 * digit count, and a replaceable function turning a Reading into a number.
 */
package com.ralderio.fieldsense.model.weather

import com.ralderio.fieldsense.model.realm.Reading
import java.util.UUID

open class Sensor(val sensorDataType: SensorDataType, val labelStringRes: Int, val unitStringRes: Int,
                  val iconDrawableRes: Int, val colorRes: Int, val numberOfDigits: Int,
                  var getValue: (reading: Reading) -> Number = { 0f }) {

    // Derived from a random UUID's hash, so each instance gets a new id, limited to the Int range.
    val id: Long = UUID.randomUUID().hashCode().toLong()

    companion object {
        // Builds fresh instances on every call, each with new ids and the default extractor
        // returning 0f.
        fun getAllSensors(): List<Sensor> {
            return listOf(
                    AirTemperatureSensor(),
                    SoilTemperatureSensor(),
                    WindSensor(),
                    PrecipitationSensor(),
                    AirPressureSensor(),
                    HumiditySensor(),
                    UvSensor())
        }
    }

}
