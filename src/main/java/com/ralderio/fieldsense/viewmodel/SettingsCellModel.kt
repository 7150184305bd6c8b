/*
 * Settings cell model holding only the cell's title text.
 */
package com.ralderio.fieldsense.viewmodel

data class SettingsCellModel(val title: String)
