/*
 * Bundles a choice screen's title and content, two titled buttons with subtitles, a callback
 * listener, and optional colors that stay null when unset.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

data class ChoiceFragmentData(
	val title: String?,
	val content: String?,
	val topTitle: String?,
	val topSubtitle: String?,
	val bottomTitle: String?,
	val bottomSubtitle: String?,

	val listener: WOChoiceFragmentCallbacks?,

	// Optional colors
	val titleTextColor: Int? = null,
	val topButtonTextColor: Int? = null,
	val bottomButtonTextColor: Int? = null

)
