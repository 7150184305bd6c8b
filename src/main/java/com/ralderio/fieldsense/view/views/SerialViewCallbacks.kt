/*
 * Callback through which SerialView reports the current serial after each edit.
 */
package com.ralderio.fieldsense.view.views

interface SerialViewCallbacks {
    fun serialChanged(serial: String)
}
