/*
 * Saves a new alias for a weather station from the text typed into a dialog, then refreshes the
 * activity title. The rename runs on an IO thread through SettingsParser, and its result is
 * handled on the main thread. Only after the rename succeeds is the dialog dismissed and the farm
 * settings fetched again, and only after that fetch succeeds is updateTitle called. A failure at
 * either step is only logged, and after a failed rename the dialog stays open.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import com.ralderio.fieldsense.repository.service.KanisaClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class WeatherStationTabbedActivityOnChangeNameButtonClickedDialogClosure(private val activity: WeatherStationTabbedActivity, private val weatherStation: WeatherStation) : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) {
        val editText = dialog.getCustomView().findViewById<EditText>(R.id.custom_dialog_edittext)
        // If the custom view has no view with this id, nothing happens and the dialog stays open.
        if (editText != null) {
            // The typed text is passed exactly as entered, even if it is empty or only whitespace,
            // together with the station's label.
            SettingsParser().updateWeatherStationAlias(editText.text.toString(), weatherStation.label)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dialog.dismiss()
                        // Reload the farm settings so the title shows the new alias
                        KanisaClient().getFarmSettings()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ activity.updateTitle() }, { e ->
                                    Timber.e("getFarmSettings Error: " + e.localizedMessage)
                                })
                    }, { e ->
                        Timber.e("updateWeatherStationAlias Error: " + e.localizedMessage)
                    })
        }
    }
}
