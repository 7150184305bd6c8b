/*
 * Callback interface through which a changed Date is reported to its implementer.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import java.util.Date

interface DateTimeFragmentViewModelInterfaceCallbacks {
	fun dateChanged(date: Date)
}
