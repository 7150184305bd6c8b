/*
 * Click listener whose only action is to dismiss the given dialog, when one is set.
 */
package com.ralderio.fieldsense.utils

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

internal class DialogUpgradeClickListener(val title: String?, val message: String?, val dialog: MaterialDialog?): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog?.dismiss()
    }
}
