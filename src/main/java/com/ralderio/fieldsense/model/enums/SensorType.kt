/*
 * Lists the kinds of measurement a weather station sensor can report.
 */
package com.ralderio.fieldsense.model.enums

enum class SensorType {
  TEMP,
  RAIN,
  WIND,
  HUMIDITY,
  PRESSURE,
  LUMINOSITY,
  ULTRAVIOLET,
}
