// Host stand-in: Android's part of the start under Robolectric (the manifest's application is made by Robolectric, then this starts the launcher activity, follows the activities the app starts, hands results back to their callers and runs the main looper until the app rests).
package com.ralderio.fieldsense.host

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

object AndroidHost {
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val stopped = mutableSetOf<ActivityController<out Activity>>()
    private val callers = mutableMapOf<ActivityController<out Activity>, ActivityController<out Activity>>()
    val opened = mutableListOf<Intent>()
    private val handled = mutableListOf<Intent>()
    private var screen: Bitmap? = null

    val running: List<Activity> get() = controllers.map { it.get() }.filter { !it.isDestroyed }
    val top: Activity get() = running.last()

    fun launch(): Activity {
        controllers.filter { !it.get().isDestroyed && it.get().application === RuntimeEnvironment.getApplication() }.forEach(::destroy)
        controllers.clear()
        stopped.clear()
        callers.clear()
        opened.clear()
        // a frame comes when the clock reaches it, not at once
        ShadowChoreographer.setPaused(true)
        val context = RuntimeEnvironment.getApplication()
        start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        return settle()
    }

    fun start(intent: Intent): Activity {
        // a new task ends every activity of the run; clear top ends an activity of the started class and those above it
        val cleared = if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) 0
            else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) controllers.indexOfFirst { !it.get().isDestroyed && it.get().javaClass.name == intent.component!!.className }
            else -1
        if (cleared >= 0) controllers.drop(cleared).filter { !it.get().isDestroyed }.reversed().forEach { it.get().finish(); destroy(it) }
        controllers.lastOrNull { !it.get().isFinishing }?.takeIf { stopped.add(it) }?.pause()?.stop()?.get()
            ?.takeIf { it.packageManager.getActivityInfo(it.componentName, 0).flags and ActivityInfo.FLAG_NO_HISTORY != 0 }?.finish()
        val caller = controllers.lastOrNull { !it.get().isDestroyed }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).also { controllers += it }
        val shadow = caller?.let { shadowOf(it.get()) }
        // the requests for a result of this intent and of the ones handled before it
        while (shadow?.peekNextStartedActivityForResult()?.intent.let { request -> request === intent || handled.any { it === request } }) {
            if (shadow!!.nextStartedActivityForResult.intent === intent) callers[controller] = caller!!
        }
        return controller.setup().get()
    }

    private fun destroy(controller: ActivityController<out Activity>) {
        if (stopped.remove(controller)) controller.destroy() else controller.pause().stop().destroy()
    }

    private fun finish(finished: ActivityController<out Activity>) {
        val wasTop = controllers.last { !it.get().isDestroyed } === finished
        destroy(finished)
        val below = controllers.lastOrNull { !it.get().isFinishing } ?: return
        if (!wasTop || !stopped.remove(below)) return
        below.restart()
        if (callers.remove(finished) === below) {
            shadowOf(below.get()).receiveResult(finished.get().intent, shadowOf(finished.get()).resultCode, shadowOf(finished.get()).resultIntent)
        }
        below.resume().topActivityResumed(true)
    }

    fun <T : Activity> find(type: Class<T>): T? = controllers.map { it.get() }.filterIsInstance(type).lastOrNull()

    // the top activity made again from its saved state, as a rotation makes it; its view models stay.
    // Robolectric's recreation needs the new window's first frame at once: the frame already due is drawn, then each comes when asked for
    fun recreate(): Activity {
        ShadowChoreographer.setPaused(false)
        frame()
        controllers.last { !it.get().isDestroyed }.recreate()
        ShadowChoreographer.setPaused(true)
        return settle()
    }

    fun settle(timeoutMillis: Long = 15000): Activity {
        val application = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + timeoutMillis
        // quiet for 1.5 s of the app's clock, which a slow machine moves more slowly than its own
        var quietSince = SystemClock.uptimeMillis()
        while (System.currentTimeMillis() < end && SystemClock.uptimeMillis() - quietSince < 1500) {
            repeat(6) { frame() }
            val next = shadowOf(application).nextStartedActivity
            if (next != null) {
                handled += next
                if (next.component == null) opened += next else start(next)
            }
            // the app is still at work while one of its Rx or OkHttp threads runs (a call to the servers)
            if (next != null || Thread.getAllStackTraces().keys.any { (it.name.startsWith("Rx") || it.name.startsWith("OkHttp")) && it.state == Thread.State.RUNNABLE }) {
                quietSince = SystemClock.uptimeMillis()
            }
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach(::finish)
            // six frames' 96 ms take at least that long, so the clock runs no faster than a phone's
            if (next == null) Thread.sleep(96)
        }
        return running.lastOrNull() ?: controllers.last().get()
    }

    // a frame as a device draws it: the top activity's windows at the screen's size, then the clock moves a frame on
    private fun frame() {
        running.lastOrNull()?.let { activity ->
            val metrics = activity.resources.displayMetrics
            draw(activity, screen?.takeIf { it.width == metrics.widthPixels && it.height == metrics.heightPixels }
                ?: Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888).also { screen = it })
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    // each window in its turn, where its gravity places it on the screen
    private fun draw(activity: Activity, bitmap: Bitmap) = windows(activity).filter { it.isAttachedToWindow }.forEach { window ->
        // the frame's drawing time, which a device's ViewRootImpl sets, moves the view animations on
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
        val params = window.layoutParams as WindowManager.LayoutParams
        val place = Rect().also { Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, bitmap.width, bitmap.height), params.x, params.y, it, View.LAYOUT_DIRECTION_LTR) }
        window.draw(Canvas(bitmap).apply { translate(place.left.toFloat(), place.top.toFloat()) })
    }

    fun tap(view: View): Activity = touch(view, 0f, 0f, 0)

    // a drag from the view's centre by dx, dy px in ten moves a frame apart, as RecyclerView's touch listeners see them
    fun drag(view: View, dx: Float, dy: Float): Activity = touch(view, dx, dy, 10)

    // a finger's touch at the view's centre, through the root view of the window that shows it, moved by dx, dy px in steps
    private fun touch(view: View, dx: Float, dy: Float, steps: Int): Activity {
        val root = view.rootView
        // two frames drawn, as a device draws them: a scroll that is under way (a pager's slide to its page) ends
        repeat(2) { frame() }
        check(view.isShown && view.width > 0 && view.height > 0) { "not shown or 0 px: $view" }
        check(activityOf(view.context) === top) { "not on the top activity's screen: $view" }
        val at = IntArray(2).also(view::getLocationInWindow)
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        check(x >= 0 && y >= 0 && x < root.width && y < root.height) { "off the screen: $view" }
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, part: Float) = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x + dx * part, y + dy * part, 0).also { root.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, 0f)
        (1..steps).forEach { send(MotionEvent.ACTION_MOVE, it / steps.toFloat()); frame() }
        send(MotionEvent.ACTION_UP, 1f)
        return settle()
    }

    private fun activityOf(context: Context): Activity? {
        var context = context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return context as? Activity
    }

    // the activity's window, then the shown windows of its dialogs and those the app adds through its window manager, in the order they were added
    private fun windows(activity: Activity) = listOf(activity.window.decorView) +
        WindowManagerGlobal.getInstance().windowViews.filter { it.visibility == View.VISIBLE && activityOf(it.context) === activity }

    fun texts(activity: Activity = top): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        windows(activity).forEach(::collect)
        ShadowToast.getTextOfLatestToast()?.let { texts += it }
        return texts
    }

    fun screenshot(file: File, activity: Activity = top) {
        val metrics = activity.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        draw(activity, bitmap)
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
