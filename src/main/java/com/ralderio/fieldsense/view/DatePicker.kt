/*
 * Shows a date picker that opens on today and allows only the dates stored in image preferences,
 * which are also highlighted. Joda DateTime parses each stored date, which is then turned into a
 * Calendar in the device's default time zone.
 */
package com.ralderio.fieldsense.view

import androidx.fragment.app.FragmentActivity

import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar
import java.util.TimeZone

import org.joda.time.DateTime

object DatePicker {

    fun show(callback: DatePickerDialog.OnDateSetListener, activity: FragmentActivity) {

        val now = Calendar.getInstance()
        val dpd = DatePickerDialog.newInstance(
            callback,
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
            )
        val dates = Preferences.images().getAvailableDates()
        // With no stored dates the dialog is never shown, so the callback is never called.
        if (dates.isNotEmpty()) {
            val dateTimes = dates.map { DateTime(it) }.toTypedArray()
            val calendars = Array(dateTimes.size) { i ->
                Calendar.getInstance().apply {
                    timeZone = TimeZone.getDefault()
                    time = dateTimes[i].toDate()
                }
            }
            // The same array backs both settings, so every selectable day is also highlighted.
            dpd.selectableDays = calendars
            dpd.highlightedDays = calendars
            dpd.show(activity.supportFragmentManager, "Datepickerdialog")
        }
    }


}
