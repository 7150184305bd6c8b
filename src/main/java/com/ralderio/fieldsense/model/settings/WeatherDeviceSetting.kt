/*
 * Holds a weather device's id with an optional alias and location.
 */
package com.ralderio.fieldsense.model.settings

open class WeatherDeviceSetting(val deviceId: String,
                                val alias: String?,
                                val location: String?)
