/*
 * Receives the row item that a list adapter model reports as clicked.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

interface ListFragmentAdapterModelInterfaceCallbacks {
    fun itemClicked(item: Any)
}
