/*
 * Base for commands that move the map camera, giving each one the same high priority and a helper
 * that runs work on the activity's UI thread.
 */
package com.ralderio.fieldsense.logic.commands

import android.app.Activity

import com.google.android.gms.maps.GoogleMap

abstract class CameraCommand(
        val activity: Activity,
        val map: GoogleMap,
        val zoom: Float = 13f) : Command {

    override fun getPriority(): Int {
        return Command.HIGH_PRIORITY
    }

    protected fun onUi(runnable: () -> Unit) {
        activity.runOnUiThread(runnable)
    }

}
