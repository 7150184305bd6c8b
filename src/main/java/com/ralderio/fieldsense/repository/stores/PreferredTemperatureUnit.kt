/*
 * Two temperature units a user may prefer: Celsius or Fahrenheit.
 */
package com.ralderio.fieldsense.repository.stores

enum class PreferredTemperatureUnit {

    CELCIUS,
    FAHRENHEIT

}
