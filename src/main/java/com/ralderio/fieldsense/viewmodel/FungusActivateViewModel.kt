/*
 * Holds the start date picked for a threat and whether saving it would postpone or adjust: a date
 * after now maps to POSTPONE and any other date to ADJUST. The date and the save state are
 * separate LiveData, so after setDateComponents the caller runs updateSaveState to bring the state
 * in line.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.enums.SaveState

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class FungusActivateViewModel(val context: Context, startDate: DateTime, val threat: Threat,
                              val isField: Boolean) : ViewModel() {
    private val dateFormatter = DateTimeFormat.mediumDate()

    val date: MutableLiveData<DateTime> = MutableLiveData(startDate)
    val saveState: MutableLiveData<SaveState> = MutableLiveData(saveStateFor(startDate))

    val title: String
        get() = context.getString(threat.res)

    val subtitle: String
        get() = context.getString(R.string.settings__settings_title)

    val dateString: String
        get() = date.value?.let { dateFormatter.print(it) } ?: ""

    /**
     * Keeps the time of day and zone of the current date, or of now if no date is set. monthOfYear
     * is Joda's 1-based month, and an impossible date makes withDate throw.
     */
    fun setDateComponents(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val current = date.value ?: DateTime.now()
        date.value = current.withDate(year, monthOfYear, dayOfMonth)
    }

    fun updateSaveState() {
        val state = saveStateFor(date.value ?: return)
        // Sets the value only on a change, so observers are not told about the same state twice.
        if (saveState.value != state) {
            saveState.value = state
        }
    }

    private fun saveStateFor(date: DateTime) = if (date.isAfterNow) SaveState.POSTPONE else SaveState.ADJUST
}
