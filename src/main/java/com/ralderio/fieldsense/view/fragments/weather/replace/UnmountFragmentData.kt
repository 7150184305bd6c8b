/*
 * Holds nullable page texts, a date with optional minimum and maximum bounds, its listener and an
 * optional title colour.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import java.util.Date

data class UnmountFragmentData(
    var topText: String?,
    var title: String?,
    var content: String?,
    var date: Date?,
    var minimumDate: Date?,
    var maximumDate: Date?,
    var dateListener: DateTimeFragmentViewModelInterfaceCallbacks?,
    val titleTextColor: Int? = null
)
