/*
 * Bundles a device registration screen's texts, a changeable date with optional minimum and
 * maximum bounds, listeners for date and serial input, and an optional title color.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import com.ralderio.fieldsense.view.views.SerialViewCallbacks
import java.util.Date

data class DeviceRegistrationFragmentData(
val title: String?,
val serialText: String?,
val contentTitle: String?,
val content: String?,
var date: Date?,
var minimumDate: Date?,
var maximumDate: Date?,
val dateListener: DateTimeFragmentViewModelInterfaceCallbacks?,
val serialListener: SerialViewCallbacks?,

// Optional colors
val titleTextColor: Int? = null)
