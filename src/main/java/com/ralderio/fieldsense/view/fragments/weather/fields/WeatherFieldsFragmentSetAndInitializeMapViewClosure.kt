/*
 * Exposes one WeatherFieldsFragment's viewModel as a mutable property reference: get and set cast
 * the bound receiver to the fragment and read or write its viewModel, while name, owner and
 * signature describe that property. Setting anything other than a WeatherFieldsViewModel throws a
 * cast exception.
 */
package com.ralderio.fieldsense.view.fragments.weather.fields

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class WeatherFieldsFragmentSetAndInitializeMapViewClosure(fragment: WeatherFieldsFragment) : MutablePropertyReference0(fragment) {
    override val name: String get() {
        return "viewModel"
    }

    override fun getOwner(): KDeclarationContainer {
        return WeatherFieldsFragment::class
    }

    override fun getSignature(): String {
        return "getViewModel()Lcom/ralderio/fieldsense/view/fragments/weather/fields/WeatherFieldsViewModel;"
    }

    override fun get(): Any? {
        return (receiver as WeatherFieldsFragment).viewModel
    }

    override fun set(value: Any?) {
        (receiver as WeatherFieldsFragment).viewModel = value as WeatherFieldsViewModel
    }
}
