/*
 * Opens a date picker seeded from the view model's selected date, and writes the picked date back
 * through setSelectedDate.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.view.View
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar

internal class EditTreatmentActivitySetupUIClosure2(
	private val activity: EditTreatmentActivity
) : View.OnClickListener {

	override fun onClick(clickedView: View) {
		activity.editTextResign()

		val cal = Calendar.getInstance()
		// selectedDate must hold a value here, because the !! throws when it is null.
		cal.time = activity.viewModel.selectedDate.value!!.toDate()

		// Calendar.MONTH is zero-based, so a March date seeds the picker with 2. The listener is
		// attached afterwards instead of being passed here.
		val datePickerDialog = DatePickerDialog.newInstance(
			null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
		)

		datePickerDialog.setOnDateSetListener { _, year, month, day ->
			activity.viewModel.setSelectedDate(year, month, day)
		}

		datePickerDialog.show(activity.supportFragmentManager, "Datepickerdialog")
	}
}
