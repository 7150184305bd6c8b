package com.ralderio.fieldsense.view.adapters

/**
 * SettingsAdapter calls these with the adapter position of the row the user acted on.
 */
interface SettingsRecylerViewListener {
    fun onTabLayoutChanged(position: Int, selectedIndex: Int)
    fun onButtonPressed(position: Int)
    fun onCellPressed(position: Int)
}
