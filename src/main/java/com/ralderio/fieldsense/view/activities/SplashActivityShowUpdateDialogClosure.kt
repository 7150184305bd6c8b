/*
 * When invoked as a no-argument function, shows the outdated-version dialog for the held
 * SplashActivity. It offers a yes button in the primary color and a no button in red, and each
 * button is wired to a closure that receives this object. The message is the outdated-version text
 * followed by the store string.
 */
package com.ralderio.fieldsense.view.activities

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper

internal class SplashActivityShowUpdateDialogClosure(val activity: SplashActivity) : Function0<Unit> {

    override fun invoke() {
        val confirmButton = CustomDialogButtonItem(activity.getString(R.string.general__yes), ContextCompat.getColor(activity, R.color.primary), SplashActivityShowUpdateDialogPositiveButtonItemClosure1x1(this))
        val cancelButton = CustomDialogButtonItem(activity.getString(R.string.general__no), ContextCompat.getColor(activity, R.color.red), SplashActivityShowUpdateDialogNegativeButtonItemClosure1x1(this))

        val androidStoreUrl = activity.getString(R.string.android_store)
        // The "%s %s" pattern joins the two strings with one space.
        val message = String.format("%s %s", activity.getString(R.string.app__outdated_version_message_formatted), androidStoreUrl)
        DialogHelper.showCustomDialog(activity, activity.getString(R.string.app__outdated_version_title), message
                , positiveButton = confirmButton, negativeButton = cancelButton)
    }
}
