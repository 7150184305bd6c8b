/*
 * Supplies the cluster map's view model. Whatever class is requested, create() returns a
 * ClusterViewModel bound to the given activity in SCOUTING state.
 */
package com.ralderio.fieldsense.view.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.viewmodel.ClusterViewModel
import com.ralderio.fieldsense.viewmodel.ClusterViewModelState

class ClusterMapFragmentSpecialInlinedViewModelFactoryClosure(private val activity: BaseActivity): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(aClass: Class<T>): T {
        // Precondition: aClass must be ClusterViewModel or a supertype of it, otherwise the
        // unchecked cast fails where the result is used.
        return ClusterViewModel(activity, ClusterViewModelState.SCOUTING) as T
    }
}
