/*
 * Singleton function object that dismisses whatever MaterialDialog it is called with.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.afollestad.materialdialogs.MaterialDialog

internal object WeatherOnboardingActivityNextPageClosure : (MaterialDialog) -> Unit {
  override fun invoke(it: MaterialDialog) {
    it.dismiss()
  }
}
