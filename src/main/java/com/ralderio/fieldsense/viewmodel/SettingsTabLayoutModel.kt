/*
 * Holds one row of unit tabs: a title, tab labels and the selected tab.
 */
package com.ralderio.fieldsense.viewmodel

data class SettingsTabLayoutModel(
    val title: String,
    val tabTitles: List<String>,
    val selectedIndex: Int
)
