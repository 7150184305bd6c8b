/*
 * Contract for a page that has a root view, a setup step and data updates.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.view.View

interface PageFragmentInterface {
    var rootView: View
    fun setup()
    fun update(data: Any?)
}
