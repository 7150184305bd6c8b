/*
 * Adds a mutable checked flag to a list item; the flag is set at construction and later updated by
 * the adapter's click handler.
 */
package com.ralderio.fieldsense.view.dialogs.history

class CustomListDataCheckedItem : CustomListDataItem {

    var isChecked = false

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
    }

    internal constructor(index: Int, title: String, isChecked: Boolean) : super(index, title) {
        this.isChecked = isChecked
    }

}
