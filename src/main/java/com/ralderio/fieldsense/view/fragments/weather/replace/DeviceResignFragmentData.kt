/*
 * Holds the texts, checkbox state, listeners and optional colour for the device resign page;
 * isChecked and titleTextColor are read-only aliases of checkState and primaryColor.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import com.ralderio.fieldsense.view.views.SerialViewCallbacks

data class DeviceResignFragmentData(
    val title: String?,
    val serialText: String?,
    val checkedText: String?,
    val checkState: Boolean,
    val checkboxListener: CheckBoxViewModelInterfaceCallbacks?,
    val serialListener: SerialViewCallbacks?,

    // Optional colors
    val primaryColor: Int? = null
) {
    val isChecked: Boolean
        get() = checkState

    val titleTextColor: Int?
        get() = primaryColor
}
