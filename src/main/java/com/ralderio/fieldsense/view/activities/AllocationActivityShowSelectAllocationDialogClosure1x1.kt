/*
 * Clears the shared dialog reference when the dialog is dismissed. After that, a selection
 * callback that checks the reference does nothing.
 */
package com.ralderio.fieldsense.view.activities

import android.content.DialogInterface

import com.afollestad.materialdialogs.MaterialDialog

import java.util.concurrent.atomic.AtomicReference

internal class AllocationActivityShowSelectAllocationDialogClosure1x1(private val dialog: AtomicReference<MaterialDialog?>): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        dialog.set(null)
    }
}
