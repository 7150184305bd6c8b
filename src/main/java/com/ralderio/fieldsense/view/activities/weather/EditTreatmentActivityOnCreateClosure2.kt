/*
 * Exposes the activity's viewModel as a readable and writable property reference, with every get
 * and set going through the receiver activity.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.ralderio.fieldsense.viewmodel.EditTreatmentViewModel
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to EditTreatmentActivity.viewModel
internal class EditTreatmentActivityOnCreateClosure2(
	receiver: EditTreatmentActivity
) : MutablePropertyReference0(receiver) {

	override fun get(): Any? = (receiver as EditTreatmentActivity).viewModel

	/**
	 * Only an EditTreatmentViewModel passes the cast, and any other value fails it.
	 */
	override fun set(value: Any?) {
		(receiver as EditTreatmentActivity).viewModel = value as EditTreatmentViewModel
	}

	override val name: String
		get() = "viewModel"

	override fun getOwner(): KDeclarationContainer =
		Reflection.getOrCreateKotlinClass(EditTreatmentActivity::class.java)

	/**
	 * The signature names the JVM getter, with its return type written in descriptor form.
	 */
	override fun getSignature(): String =
		"getViewModel()Lcom/ralderio/fieldsense/viewmodel/EditTreatmentViewModel;"
}
