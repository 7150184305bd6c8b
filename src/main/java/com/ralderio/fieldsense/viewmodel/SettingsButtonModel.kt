/*
 * Settings button model holding only the button's title text.
 */
package com.ralderio.fieldsense.viewmodel

data class SettingsButtonModel(val title: String)
