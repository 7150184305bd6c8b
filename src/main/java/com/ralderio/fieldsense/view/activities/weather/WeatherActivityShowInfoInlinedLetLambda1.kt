/*
 * Click listener that dismisses the dialog it was built with when the clicked view is tapped.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

internal class WeatherActivityShowInfoInlinedLetLambda1(private val info: String, private val dialog: MaterialDialog, private val activity: WeatherActivity) : View.OnClickListener {

  override fun onClick(view: View) {
    dialog.dismiss()
  }
}
