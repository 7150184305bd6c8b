/*
 * Small factories for the network map fragment: callbacks and Runnables that act on the bottom
 * bar, the error view, the help screen and the map camera, plus an Animation that slides the error
 * view by its top margin. The Runnables check isFinishing, so they do nothing once the activity is
 * closing.
 */
package com.ralderio.fieldsense.view.fragments.weather.network

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.views.CustomBarView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

internal fun toggleBottomSheetCallback(bottomBar: CustomBarView): () -> Unit = {
    bottomBar.showBottomContainerView(false)
}

internal fun setupErrorViewRunnable(message: String, activity: Activity, fragment: NetworkMapFragment) = Runnable {
    if (!activity.isFinishing) {
        fragment.setErrorMessage(message)
        fragment.toggleBottomError(true)
    }
}

/**
 * Takes the margin at creation as the start, then on each frame sets startValue + (destValue -
 * startValue) * t; going from 0 to -120, t = 0.25 gives -30. Reassigning layoutParams makes the
 * view lay out again with the new margin.
 */
internal fun toggleBottomErrorAnimation(params: ViewGroup.MarginLayoutParams, destValue: Int, errorView: View): Animation {
    val startValue = params.topMargin
    return object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            params.topMargin = startValue + ((destValue - startValue) * interpolatedTime).toInt()
            errorView.layoutParams = params
        }
    }
}

internal fun showHelpRunnable(activity: WeatherActivity) = Runnable {
    if (!activity.isFinishing) activity.showHelp(false)
}

/**
 * Moves the camera to the view model's zoom threshold, centred on the marker, only when the camera
 * is zoomed out further than that. Returning true consumes the click, so the map's default marker
 * behaviour does not run.
 */
internal fun markerClickListener(map: GoogleMap?, fragment: NetworkMapFragment) = GoogleMap.OnMarkerClickListener { marker ->
    map?.let {
        val zoomThreshold = fragment.viewModel.zoomThreshold.toFloat()
        if (it.cameraPosition.zoom < zoomThreshold) {
            it.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.position, zoomThreshold))
        }
    }
    true
}
