/*
 * Receives presses of the adjust, treat and warning buttons.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

interface FungusAnalysisAdapterListener {
    fun onAdjustButtonPressed()

    fun onTreatButtonPressed()

    fun onWarningButtonPressed()
}
