/*
 * Reports the soft keyboard as open or closed through an Observable that watches layout changes of
 * the content view.
 */
package com.ralderio.fieldsense.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.reactivex.Observable

class KeyboardManager(private val activity: Activity) {

    fun status(): Observable<KeyboardStatus> {
        return Observable.create<KeyboardStatus> { emitter ->
            val rootView = activity.findViewById<View>(android.R.id.content)
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rootView.rootView.height
                val keypadHeight = screenHeight - rect.bottom
                // The keyboard counts as open when it hides more than 15% of the root height. E.g.
                // a root of 2000 px with visible bottom 1400 leaves 600 > 300, so OPEN.
                emitter.onNext(if (keypadHeight > screenHeight * 0.15) KeyboardStatus.OPEN else KeyboardStatus.CLOSED)
            }
            rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            // Disposing the subscription removes the layout listener, and the distinctUntilChanged
            // below passes only changes of state.
            emitter.setCancellable { rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        }.distinctUntilChanged()
    }
}
