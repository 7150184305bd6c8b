/*
 * Hides the activity's message card when a Timer fires this task, posting the change to the UI
 * thread because the task runs on the timer's own thread.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.view.View
import androidx.cardview.widget.CardView
import com.ralderio.fieldsense.R
import java.util.TimerTask

/**
 * EditCropsActivityShowMessageInlinedTimerTaskClosure hides the message card view of the
 * activity if it is visible.
 */
class EditCropsActivityShowMessageInlinedTimerTaskClosure(private val activity: EditCropsActivity)
    : TimerTask() {

    override fun run() {
        activity.runOnUiThread {
            // A card that is invisible or already gone is left untouched.
            if (activity.findViewById<CardView>(R.id.message_card_view).visibility ==
                View.VISIBLE) {
                activity.findViewById<CardView>(R.id.message_card_view).visibility =
                        View.GONE
            }
        }
    }
}
