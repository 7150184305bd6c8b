/*
 * Holds the device id, type and start date for a weather analysis, all as mutable strings.
 */
package com.ralderio.fieldsense.model.settings

open class WeatherDeviceAnalysisSetting(var deviceId: String,
                                   var type: String,
                                   var startDate: String)
