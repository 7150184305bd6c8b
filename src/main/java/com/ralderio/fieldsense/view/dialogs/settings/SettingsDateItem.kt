/*
 * Holds a settings entry whose value is a date, plus the earliest and latest dates the picker will
 * allow.
 */
package com.ralderio.fieldsense.view.dialogs.settings

import androidx.fragment.app.FragmentManager

import com.ralderio.fieldsense.model.enums.SettingsType

import org.joda.time.DateTime

class SettingsDateItem(index: Int, type: SettingsType, title: String, val fragmentManager: FragmentManager?, var date: DateTime, minimumDate: DateTime? = null, maximumDate: DateTime? = null) : SettingsItem(index, type, title) {

    var minimumDate: DateTime? = minimumDate
    var maximumDate: DateTime? = maximumDate

    init {

        // A missing lower bound falls back to the starting date, so the user cannot pick anything
        // earlier. A missing upper bound becomes the current moment at construction.
        if (minimumDate == null) {
            this.minimumDate = date
        }
        if (maximumDate == null) {
            this.maximumDate = DateTime.now()
        }
    }

}
