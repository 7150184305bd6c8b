/*
 * Handles a table picked in the selection dialog. It acts only while the shared dialog reference
 * is set. It selects the table on the activity, then dismisses the dialog, and the dismiss
 * listener clears the reference.
 */
package com.ralderio.fieldsense.view.activities

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.model.allocation.AllocationTable

import java.util.concurrent.atomic.AtomicReference

internal class AllocationActivityShowSelectAllocationDialogInlinedLetLambda1(private val dialog: AtomicReference<MaterialDialog?>, private val activity: AllocationActivity, private val tables: List<*>) : (AllocationTable) -> Unit {
    override fun invoke(allocationTable: AllocationTable) {
        dialog.get()?.let {
            activity.selectAllocationTable(allocationTable)
            it.dismiss()
        }
    }
}
