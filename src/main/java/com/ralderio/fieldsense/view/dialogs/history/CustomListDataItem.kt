/*
 * Open base for list entries that carry an index and a title.
 */
package com.ralderio.fieldsense.view.dialogs.history

open class CustomListDataItem(val index: Int, val title: String)
