/*
 * Shows one bottom-anchored MessageView panel as an extra window over an activity, above its
 * content. showMessage first dismisses any panel still shown, then builds a new view, fills it
 * through updateMessageView and adds it to the activity's window manager. updateMessageView can be
 * called later to change the texts and button state of the panel currently held. The view, window
 * manager and button callback are kept between calls, so only the instance that showed a panel can
 * later remove it through dismissMessage.
 */
package com.ralderio.fieldsense.repository.service

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.views.MessageView

class MessageService {

    private var messageView: MessageView? = null
    private var windowManager: WindowManager? = null
    /**
     * When set, a button click runs this instead of dismissing, so the callback must call
     * dismissMessage itself if the panel should close.
     */
    var messageServiceCallback: (() -> Unit)? = null

    companion object {
        val instance = MessageService()
    }

    fun showMessage(
        activity: Activity,
        title: String,
        message: String,
        buttonText: String,
        buttonEnabled: Boolean = true,
        callback: (() -> Unit)? = null
    ) {
        dismissMessage()
        // A destroyed or finishing activity gets no new panel, though any earlier panel has
        // already been removed above.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        } else {
            messageView = MessageView(activity)
            messageView?.let {
                // updateMessageView works on the messageView field, so the field must be assigned
                // before this call.
                updateMessageView(activity, title, message, buttonText, buttonEnabled)
                messageServiceCallback = callback
                it.findViewById<Button>(R.id.message_button)?.setOnClickListener {
                    messageServiceCallback?.invoke()
                        ?: run {
                            dismissMessage()
                        }
                }
            }
            windowManager = activity.windowManager
            val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
            params.gravity = Gravity.BOTTOM
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
            // Because the window never takes focus, key input keeps going to the activity
            // underneath.
            params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            params.format = PixelFormat.TRANSLUCENT
            params.windowAnimations = android.R.style.Animation_Toast
            activity.applicationContext.getSystemService(Context.WINDOW_SERVICE)
            windowManager?.addView(messageView, params)
        }
    }

    fun updateMessageView(
        context: Context,
        title: String,
        message: String,
        buttonText: String,
        buttonEnabled: Boolean
    ) {
        messageView?.let {
            it.findViewById<TextView>(R.id.title_textview).text = title
            it.findViewById<TextView>(R.id.message_textview).text = message
            it.findViewById<Button>(R.id.message_button)?.let{
                it.text = buttonText
                it.isEnabled = buttonEnabled
                // A disabled button is greyed out with the light gray color, an enabled one uses
                // the primary color.
                if(buttonEnabled) {
                    it.setTextColor(context.getColor(R.color.colorPrimary))
                }else{
                    it.setTextColor(context.getColor(R.color.gray_light))
                }
            }
        }
    }

    fun dismissMessage() {
        windowManager?.let { wm ->
            messageView?.let { v ->
                if (v.isAttachedToWindow) {
                    // The view is removed only while attached, and the reference is cleared even
                    // when it was not attached, so a second dismiss does nothing.
                    wm.removeViewImmediate(v)
                }
                messageView = null
            }
        }
    }

}
