/*
 * Positive-button action of the update dialog: it cancels the captured SplashActivity's pending
 * timeout, then runs goToMarket on the UI to open the store page.
 */
package com.ralderio.fieldsense.view.activities

import com.afollestad.materialdialogs.MaterialDialog

internal class SplashActivityShowUpdateDialogPositiveButtonItemClosure1x1(private val closure: SplashActivityShowUpdateDialogClosure) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        closure.activity.cancelTimeoutHandler()
        closure.activity.OnUI(closure.activity::goToMarket)
    }
}
