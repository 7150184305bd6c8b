/*
 * Settings header model with an optional title and height defaulting to 0.
 */
package com.ralderio.fieldsense.viewmodel

data class SettingsHeaderModel(val title: String?, val height: Int = 0)
