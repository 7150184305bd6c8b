/*
 * Carries a summary page's texts, row model, checkbox listener and title colour; isChecked is a
 * var, so the checkbox state can change in place.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

data class SummaryFragmentData(
    val title: String?,
    val content: String?,
    val checkedText: String?,
    var isChecked: Boolean,
    val listFragmentModel: ListFragmentAdapterModelInterface,
    val checkboxListener: CheckBoxViewModelInterfaceCallbacks?,

    // Optional colors
    val titleTextColor: Int? = null
)
