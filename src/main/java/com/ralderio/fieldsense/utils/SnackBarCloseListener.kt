/*
 * Click listener that dismisses the Snackbar it was built with.
 */
package com.ralderio.fieldsense.utils

import android.view.View

import com.google.android.material.snackbar.Snackbar

internal class SnackBarCloseListener(private val snackBar: Snackbar): View.OnClickListener {
    override fun onClick(v: View?) {
        snackBar.dismiss()
    }
}
