package com.ralderio.fieldsense.view.activities.weather

import android.view.View
import android.widget.Spinner

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.model.enums.PrecipitationPreferenceType
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences

/**
 * Settings-dialog click listener: it turns the spinner choice into a precipitation preference,
 * saves it, asks the activity's view model to sync, then closes the dialog.
 */
internal class WeatherActivityShowSettingsInlinedLetLambda2(private val spinner: Spinner, private val activity: WeatherActivity, private val dialog: MaterialDialog) : View.OnClickListener {

  override fun onClick(view: View) {
    // The spinner position indexes values() directly, so the spinner entries must follow the
    // enum's declaration order.
    val selectedType = PrecipitationPreferenceType.values()[spinner.selectedItemPosition]
    Preferences.weather().savePrecipitationType(selectedType)

    activity.viewModel.syncData()
    dialog.dismiss()
  }
}
