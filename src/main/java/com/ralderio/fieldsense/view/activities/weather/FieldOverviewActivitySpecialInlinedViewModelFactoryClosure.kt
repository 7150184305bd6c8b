/*
 * A factory that builds a new FieldOverviewViewModel from the field given at construction,
 * whatever class is requested, and casts the result to the requested type.
 */
package com.ralderio.fieldsense.view.activities.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.viewmodel.FieldOverviewViewModel

class FieldOverviewActivitySpecialInlinedViewModelFactoryClosure(private val field: Field) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(aClass: Class<T>): T {
        return FieldOverviewViewModel(field) as T
    }
}
