/*
 * Centers the map on the user by handing the inherited zoom to a background location task.
 */
package com.ralderio.fieldsense.logic.commands

import android.app.Activity
import android.os.AsyncTask

import com.ralderio.fieldsense.utils.MyLocationCameraTask
import com.google.android.gms.maps.GoogleMap

class MoveToUserCommand(
        activity: Activity,
        map: GoogleMap,
        zoom: Float = 13f) : CameraCommand(activity, map, zoom) {


    override fun execute(): Boolean {
        // The task runs on the shared thread pool, so its camera update is passed back to the UI
        // thread before it touches the map; execute returns true before that happens.
        MyLocationCameraTask(zoom) { onUi { map.moveCamera(it) } }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity)

        return true
    }

}
