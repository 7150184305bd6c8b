/*
 * Handles the email step of an impersonation flow by chaining two more input dialogs, first for a
 * password and then for a numeric user id. Each dialog dismisses itself before the next opens, and
 * the earlier answers are captured by the nested lambdas. onPositive runs only when the user id
 * parses as an Int, and the cancel buttons just dismiss their dialog.
 */
package com.ralderio.fieldsense.utils

import android.app.Activity
import android.text.InputType

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R

internal class ImpersonateUserInputCallback(
        private val activity: Activity,
        private val onPositive: (String, String, Int) -> Unit
): ((MaterialDialog, CharSequence) -> Unit) {
    override fun invoke(emailDialog: MaterialDialog, email: CharSequence) {
        emailDialog.dismiss()
        DialogHelper.showInputDialog(activity,
                R.string.impersonate__password_title,
                null,
                R.string.impersonate__password_hint,
                InputType.TYPE_TEXT_VARIATION_PASSWORD,
                { passwordDialog, password ->
                    passwordDialog.dismiss()
                    DialogHelper.showInputDialog(activity,
                            R.string.impersonate__user_title,
                            null,
                            R.string.impersonate__user_hint,
                            InputType.TYPE_CLASS_NUMBER,
                            { userIdDialog, userIdString ->
                                userIdDialog.dismiss()
                                // A non-numeric or out-of-range id makes toIntOrNull return null,
                                // so the flow ends without calling onPositive.
                                userIdString.toString().toIntOrNull()?.let { onPositive(email.toString(), password.toString(), it) }
                            },
                            CustomDialogButtonItem(activity.getString(R.string.general__ok), ContextCompat.getColor(activity, R.color.primary)),
                            CustomDialogButtonItem(activity.getString(R.string.general__cancel), ContextCompat.getColor(activity, R.color.gray)) {it.dismiss() })
                },
                CustomDialogButtonItem(activity.getString(R.string.general__ok), ContextCompat.getColor(activity, R.color.primary)),
                CustomDialogButtonItem(activity.getString(R.string.general__cancel), ContextCompat.getColor(activity, R.color.gray)) {it.dismiss() })
    }
}
