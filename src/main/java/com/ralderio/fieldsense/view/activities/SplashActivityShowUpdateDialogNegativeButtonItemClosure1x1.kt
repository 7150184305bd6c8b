/*
 * Negative-button action of the update dialog: it cancels the captured SplashActivity's pending
 * timeout, then closes that activity and those below it in the task.
 */
package com.ralderio.fieldsense.view.activities

import com.afollestad.materialdialogs.MaterialDialog

internal class SplashActivityShowUpdateDialogNegativeButtonItemClosure1x1(private val closure: SplashActivityShowUpdateDialogClosure) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        closure.activity.cancelTimeoutHandler()
        closure.activity.finishAffinity()
    }
}
