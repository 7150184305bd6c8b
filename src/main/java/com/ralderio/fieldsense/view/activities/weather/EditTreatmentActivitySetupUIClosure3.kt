/*
 * Opens a 24-hour time picker seeded from the selected date's hour, and writes the picked time
 * back through setSelectedTime.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.view.View
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar

internal class EditTreatmentActivitySetupUIClosure3(
	private val activity: EditTreatmentActivity
) : View.OnClickListener {

	override fun onClick(clickedView: View) {
		activity.editTextResign()

		val cal = Calendar.getInstance()
		// Minutes are zeroed first, so a stored 14:37 seeds the picker at 14:00. The !! throws
		// when no date is selected.
		cal.time = activity.viewModel.selectedDate.value!!.withMinuteOfHour(0).toDate()

		// The true flag selects the 24-hour mode.
		val timePickerDialog = TimePickerDialog.newInstance(
			null, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true
		)

		// Only the hour can be picked
		timePickerDialog.enableMinutes(false)

		timePickerDialog.setOnTimeSetListener { _, hour, min, second ->
			activity.viewModel.setSelectedTime(hour, min, second)
		}

		timePickerDialog.show(activity.supportFragmentManager, "Datepickerdialog")
	}
}
