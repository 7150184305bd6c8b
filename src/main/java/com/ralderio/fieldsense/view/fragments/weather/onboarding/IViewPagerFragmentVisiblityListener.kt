/*
 * Callback through which each page fragment in this package reports becoming visible to its host.
 */
package com.ralderio.fieldsense.view.fragments.weather.onboarding

import androidx.fragment.app.Fragment

interface IViewPagerFragmentVisiblityListener {
    fun onFragmentVisible(fragment: Fragment, enabled: Boolean, text: String)
}
