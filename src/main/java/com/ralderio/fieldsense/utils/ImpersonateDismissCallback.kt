package com.ralderio.fieldsense.utils

import com.afollestad.materialdialogs.MaterialDialog

internal object ImpersonateDismissCallback: ((MaterialDialog) -> Unit) {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
