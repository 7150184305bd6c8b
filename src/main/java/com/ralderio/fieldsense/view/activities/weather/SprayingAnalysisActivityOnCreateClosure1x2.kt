/*
 * Exposes the activity's viewModel as a mutable property reference tied to one activity instance.
 * Reads and writes go through the receiver, while name, owner and signature describe the property
 * to Kotlin reflection.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.ralderio.fieldsense.viewmodel.SprayingAnalysisViewModel

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the activity's viewModel property
internal class SprayingAnalysisActivityOnCreateClosure1x2(activity: SprayingAnalysisActivity) : MutablePropertyReference0(activity){
    override fun get(): Any = (receiver as SprayingAnalysisActivity).viewModel
    /**
     * The value is cast to SprayingAnalysisViewModel, so null or any other type fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as SprayingAnalysisActivity).viewModel = value as SprayingAnalysisViewModel
    }

    override val name: String
        get() = "viewModel"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(SprayingAnalysisActivity::class.java)

    /**
     * This is the JVM descriptor of the property's getter, which returns
     * SprayingAnalysisViewModel.
     */
    override fun getSignature(): String =
        "getViewModel()Lcom/ralderio/fieldsense/viewmodel/SprayingAnalysisViewModel;"

}
