/*
 * Holds a dialog button's title, color resource and optional callback taking the MaterialDialog.
 */
package com.ralderio.fieldsense.utils

import com.afollestad.materialdialogs.MaterialDialog

class CustomDialogButtonItem(val title: String, val colorRes: Int, var callback: ((MaterialDialog) -> Unit)? = null)
