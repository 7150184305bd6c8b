/*
 * Reacts to each change of the field list: it quits when the fragment is not hosted by a
 * WeatherActivity or the farm state is PAUSED, and otherwise enables the activity's center button
 * only for a non-empty list. An empty list then gets a message view, which either offers a
 * CVR-based field load or asks the user to add fields. The load path runs in a fixed order: hide
 * the message, show a loader, call fetchFieldsByCVR, hide the loader in its callback, then show a
 * success message or an error dialog.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity

internal class WeatherFieldsFragmentFieldsObserverClosure(private val fragment: WeatherFieldsFragment) : Observer<List<Field>> {
    override fun onChanged(t: List<Field>?) {
        // A detached fragment, or one hosted by another activity type, is ignored, because every
        // later step needs this activity for strings and the button.
        val activity = fragment.activity as? WeatherActivity ?: return

        val uiState = fragment.viewModel.farmState.value
        // This check comes before the button toggle, so while the state is paused the button keeps
        // whatever state it had before.
        if (uiState?.loadingState == WeatherFieldsViewModel.LoadingState.PAUSED) {
            //do nothing
            return
        }
        // A list of three fields gives true and an empty list gives false.
        activity.enableCenterButton(!t!!.isEmpty())

        if (t.isEmpty()) {
            // Both checks must pass; if either fails, the static add-fields message is shown
            // instead.
            if (fragment.viewModel.isCVRFetchAllowed() && fragment.viewModel.hasCVR()) {
                fragment.showMessageView(
                    title = activity.getString(R.string.fields_map__load_fields),
                    content = activity.getString(R.string.fields_map__load_fields_message),
                    buttonText = activity.getString(R.string.general__load),
                    clickListener = {
                        fragment.showMessageView(false)

                        val loader = DialogHelper.showLoader(
                            activity = activity,
                            title = activity.getString(R.string.fields_map__loading_fields),
                            message = activity.getString(R.string.general__this_will_take_a_moment_message)
                        )
                        fragment.viewModel.fetchFieldsByCVR { success, _ ->
                            loader?.hide()

                            // The callback's second argument is ignored; only the success flag
                            // picks the outcome.
                            if (success) {
                                fragment.showMessageView(
                                    title = activity.getString(R.string.fields_map__load_fields_success_title),
                                    content = activity.getString(R.string.fields_map__load_fields_success_message),
                                    buttonText = activity.getString(R.string.general__ok),
                                    clickListener = {
                                        fragment.showMessageView(false)
                                    }
                                )
                            } else {
                                DialogHelper.showUnknownErrorDialog(
                                    activity,
                                    CustomDialogButtonItem(
                                        fragment.getString(R.string.general__ok),
                                        ContextCompat.getColor(
                                            activity,
                                            R.color.primary
                                        )
                                    )
                                )
                            }
                        }
                    }
                )
            } else {
                // No button text or listener is passed here, unlike in the load branch.
                fragment.showMessageView(
                    activity.getString(R.string.fields_map__add_fields_to_use_feature),
                    activity.getString(R.string.fields_map__add_fields_to_use_feature_message)
                )
            }
        }
    }
}
