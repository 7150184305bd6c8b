/*
 * Contract for screens that host a CustomBarView: refresh the bar and handle center-button taps.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.ralderio.fieldsense.view.views.CustomBarView

interface CustomBarViewInterface {
    fun updateBottomBar(customBarView: CustomBarView)

    fun centerButtonClicked()
}
