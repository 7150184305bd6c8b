/*
 * Carries a list page's title, body text, row model and optional title colour.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

data class ListFragmentData(
    val title: String?,
    val content: String?,
    val listFragmentModel: ListFragmentAdapterModelInterface,

    // Optional colors
    val titleTextColor: Int? = null
)
