/*
 * Handles the delete confirmation by asking the activity's view model to delete, then either shows
 * an error dialog or, when no error comes back, calls updatePreviousActivity on the activity.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R

internal class EditTreatmentActivityDeleteButtonPressedClosure(
	private val activity: EditTreatmentActivity
) : (MaterialDialog) -> Unit {

	override fun invoke(dialog: MaterialDialog) {
		// The first callback argument is ignored, so only a non-null apiError selects the error
		// path.
		activity.viewModel.delete { _, apiError ->
			if (apiError != null) {
				if (apiError.message == "NO_INTERNET") {
					val title = activity.getString(R.string.error_network__no_internet_connection_title)
					val message = activity.getString(R.string.error_network__no_internet_connection_message)

					activity.showErrorDialog(
						title,
						message
					)
				} else {
					val title = activity.getString(R.string.error__error)

					activity.showErrorDialog(
						title,
						apiError.localizedMessage
					)
				}
			} else {
				activity.updatePreviousActivity()
			}
		}
	}
}
