/*
 * Declares press callbacks for the top and bottom cards of a choice page.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

interface WOChoiceFragmentCallbacks {
    fun topButtonPressed()
    fun bottomButtonPressed()
}
