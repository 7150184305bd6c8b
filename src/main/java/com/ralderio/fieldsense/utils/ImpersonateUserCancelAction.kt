/*
 * Dialog action that only dismisses the dialog it receives.
 */
package com.ralderio.fieldsense.utils

import com.afollestad.materialdialogs.MaterialDialog

internal object ImpersonateUserCancelAction: ((MaterialDialog) -> Unit) {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
