/*
 * A mutable property reference bound to one FungusAnalysisActivity. get and set read and write
 * that activity's viewModel through the stored receiver, and name, owner and signature describe it
 * as the viewModel property of type FungusAnalysisViewModel. set fails the cast for any value that
 * is not a FungusAnalysisViewModel.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.ralderio.fieldsense.viewmodel.FungusAnalysisViewModel

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the activity's viewModel property
internal class FungusAnalysisActivityOnCreateClosure3(activity: FungusAnalysisActivity) : MutablePropertyReference0(activity) {

    override fun get(): Any? = (receiver as FungusAnalysisActivity).viewModel

    override fun set(value: Any?) {
        (receiver as FungusAnalysisActivity).viewModel = value as FungusAnalysisViewModel
    }

    override val name: String
        get() = "viewModel"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(FungusAnalysisActivity::class.java)

    override fun getSignature(): String = "getViewModel()Lcom/ralderio/fieldsense/viewmodel/FungusAnalysisViewModel;"
}
