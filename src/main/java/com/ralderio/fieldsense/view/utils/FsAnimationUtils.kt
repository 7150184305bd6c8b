/*
 * Provides two view animations: shrinking a view by scaling, and filling a destination view with a
 * colour that spreads out in a circle from a source view. animateViewToFill runs
 * revealFullscreenColor for half of its 400 ms budget. That reveal shrinks the source with
 * scaleView and grows a circular reveal on the destination. The caller's callback runs only once
 * the full 400 ms have passed.
 */
package com.ralderio.fieldsense.view.utils

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.ScaleAnimation
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlin.math.hypot

class FsAnimationUtils {
    companion object {
        fun scaleView(
            v: View,
            duration: Long,
            startScale: Float,
            endScale: Float,
            maintainFinalState: Boolean
        ) {
            // Cancels any running animation so the new scale starts cleanly from startScale; the
            // pivot stays at the view's top-left corner.
            v.clearAnimation()
            // ScaleAnimation takes (fromX, toX, fromY, toY)
            val anim = ScaleAnimation(
                startScale, endScale, startScale, endScale
            )
            anim.duration = duration
            anim.fillAfter = maintainFinalState
            v.startAnimation(anim)
        }

        fun animateViewToFill(
            context: Context,
            sourceView: View,
            destinationView: View,
            @ColorRes color: Int,
            callback: () -> Unit
        ) {
            // General configurations
            val animationTime = 400L
            // Animate
            revealFullscreenColor(context, sourceView, destinationView, color, animationTime / 2)
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a looper thread such as the main thread. The callback runs there 400 ms after the
            // call, which is 200 ms after the 200 ms reveal has finished.
            Handler().postDelayed({
                callback()
            }, animationTime)

        }

        private fun revealFullscreenColor(
            context: Context,
            sourceView: View,
            destinationView: View,
            @ColorRes color: Int,
            duration: Long
        ) {
            // Scale source view down from full size to 0
            scaleView(sourceView, duration, 1f, 0f, false)
            // Reveal destination view
            destinationView.setBackgroundColor(ContextCompat.getColor(context, color))
            val location = IntArray(2)
            sourceView.getLocationOnScreen(location)

            //get the horizontal center of the clicked view
            val centerX = location[0] + sourceView.width / 2

            //get the top of the clicked view
            val centerY = location[1]

            // The reveal centre is in destinationView's own coordinates but built from the
            // source's screen position. The circle therefore lines up with the source only when
            // the destination sits at the screen origin. The end radius is the distance from that
            // centre to the top-left corner; for a centre of (540, 1200) it is about 1315.9.
            val anim =
                ViewAnimationUtils.createCircularReveal(
                    destinationView,
                    centerX,
                    centerY,
                    0f,
                    hypot(centerX.toDouble(), centerY.toDouble()).toFloat()
                )

            destinationView.visibility = View.VISIBLE
            anim.duration = duration
            anim.start()
        }
    }
}
