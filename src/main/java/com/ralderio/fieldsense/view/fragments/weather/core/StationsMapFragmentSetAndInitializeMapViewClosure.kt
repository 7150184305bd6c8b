/*
 * Gives reflective read and write access to one StationsMapFragment instance's viewModel property.
 * get and set cast the stored receiver back to the fragment, while name, owner and signature
 * identify the property.
 */
package com.ralderio.fieldsense.view.fragments.weather.core

import com.ralderio.fieldsense.viewmodel.WeatherViewModel

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class StationsMapFragmentSetAndInitializeMapViewClosure(fragment: StationsMapFragment) : MutablePropertyReference0(fragment) {
    public override fun get(): Any? = (receiver as StationsMapFragment).viewModel

    /**
     * Any value that is not a WeatherViewModel throws a ClassCastException.
     */
    public override fun set(value: Any?) {
        (receiver as StationsMapFragment).viewModel = value as WeatherViewModel
    }

    override val name: String
        get() = "viewModel"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(StationsMapFragment::class.java)

    /**
     * This is the JVM descriptor of the property's getter: no arguments, returning
     * WeatherViewModel.
     */
    override fun getSignature(): String = "getViewModel()Lcom/ralderio/fieldsense/viewmodel/WeatherViewModel;"
}
