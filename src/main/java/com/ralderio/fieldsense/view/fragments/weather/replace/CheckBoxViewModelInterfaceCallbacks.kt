/*
 * Callback that receives a checkbox's Boolean value after a click.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

interface CheckBoxViewModelInterfaceCallbacks {
	fun checkboxClicked(value: Boolean)
}
