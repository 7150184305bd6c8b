/*
 * Turns the Google map's zoom into a DisplayLevel and publishes it as LiveData. The constructor
 * registers a camera-idle listener, so each time the camera stops moving the zoom is sorted into a
 * level and posted. refresh posts the current level again, which makes observers run without any
 * camera change.
 */
package com.ralderio.fieldsense.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ralderio.fieldsense.model.enums.DisplayLevel
import com.ralderio.fieldsense.viewmodel.default_
import com.google.android.gms.maps.GoogleMap

class MapDisplayLevelUtils(val act: FragmentActivity, val map: GoogleMap) {

    private val mutableDisplayLevel: MutableLiveData<DisplayLevel> = MutableLiveData<DisplayLevel>().default_(DisplayLevel.LEVEL1)

    init {
        // setOnCameraIdleListener replaces any idle listener already set on this map.
        map.setOnCameraIdleListener {
            updateDisplayLevel()
        }
    }

    val displayLevel: LiveData<DisplayLevel> get() = mutableDisplayLevel

    private fun updateDisplayLevel() {
        val zoom = map.cameraPosition.zoom
        // The bounds are strict: zoom 14.5 gives LEVEL3, 13.0 gives LEVEL1, and 11.0 or below
        // gives CLUSTERED.
        val displayLevel = when {
            zoom > 14.5 -> DisplayLevel.LEVEL4
            zoom > 13.5 -> DisplayLevel.LEVEL3
            zoom > 13 -> DisplayLevel.LEVEL2
            zoom > 11 -> DisplayLevel.LEVEL1
            else -> DisplayLevel.CLUSTERED
        }
        mutableDisplayLevel.postValue(displayLevel)
    }

    fun refresh() {
        mutableDisplayLevel.postValue(mutableDisplayLevel.value)
    }
}
