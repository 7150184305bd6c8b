/*
 * Base settings entry; the type's type value serves as the row's view type in SettingsListAdapter.
 */
package com.ralderio.fieldsense.view.dialogs.settings

import com.ralderio.fieldsense.model.enums.SettingsType

open class SettingsItem(val index: Int, val type: SettingsType, val title: String)
