/*
 * Receives the OK and Cancel outcomes of CustomListViewDialog.
 */
package com.ralderio.fieldsense.view.dialogs.history

interface CustomListViewDialogClickListener {
    fun okButtonClicked()

    fun cancelButtonClicked()
}
