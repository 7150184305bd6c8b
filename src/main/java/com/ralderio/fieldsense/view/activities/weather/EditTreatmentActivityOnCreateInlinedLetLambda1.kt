/*
 * Supplies a ViewModelProvider factory that builds an EditTreatmentViewModel from the activity and
 * a triple of field, optional treatment and optional threat.
 */
package com.ralderio.fieldsense.view.activities.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.viewmodel.EditTreatmentViewModel

class EditTreatmentActivityOnCreateInlinedLetLambda1(
	private val triple: Triple<Field, Treatment?, Threat?>,
	private val activity: EditTreatmentActivity
) : ViewModelProvider.Factory {

	@Suppress("UNCHECKED_CAST")
	override fun <T : ViewModel?> create(modelClass: Class<T>): T {
		// modelClass is never checked, so the result is an EditTreatmentViewModel whatever class
		// is requested.
		return EditTreatmentViewModel(
			activity,
			triple.first,
			triple.second,
			triple.third
		) as T
	}
}
