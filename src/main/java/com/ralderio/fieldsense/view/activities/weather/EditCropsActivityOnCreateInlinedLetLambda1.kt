package com.ralderio.fieldsense.view.activities.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralderio.fieldsense.viewmodel.EditCropsViewModel
import com.google.android.gms.maps.model.CameraPosition

/**
 * EditCropsActivityOnCreateInlinedLetLambda1 constructs an EditCropsViewModel and passes the
 * activity and the camera position as arguments.
 */
class EditCropsActivityOnCreateInlinedLetLambda1(private val cameraPosition: CameraPosition,
    private val activity: EditCropsActivity): ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(aClass: Class<T>): T {
        // The requested class is ignored and an EditCropsViewModel is always returned, so this
        // factory must only be asked for that type.
        return EditCropsViewModel(activity, cameraPosition) as T
    }
}
