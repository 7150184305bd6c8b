/*
 * Wraps an AnalysisActivity so its viewModel field can be named, read and replaced like a property
 * reference, writing straight through to the activity.
 */
package com.ralderio.fieldsense.view.activities.weather

import com.ralderio.fieldsense.viewmodel.AnalysisViewModel

// Reference to AnalysisActivity.viewModel bound to the given activity
internal class AnalysisActivityOnCreateClosure1x2(private val activity: AnalysisActivity) {

    val name: String
        get() = "viewModel"

    fun get(): AnalysisViewModel = activity.viewModel

    fun set(value: AnalysisViewModel) {
        activity.viewModel = value
    }
}
