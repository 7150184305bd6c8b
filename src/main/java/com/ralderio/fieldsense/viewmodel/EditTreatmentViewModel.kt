/*
 * Holds the date, start time and duration a user edits for a crop treatment on a field, and sends
 * them to the KanisaClient service. The activation check counts duration in days. When a treatment
 * is given, its timestamp and duration replace the defaults, and save or delete act on that
 * treatment; otherwise save creates a treatment for the given threat. The date and time setters
 * each rebuild selectedDate from its current value, so that value must be non-null. Network
 * results come back on the main thread through a completion callback.
 */
package com.ralderio.fieldsense.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.utils.NetworkHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.joda.time.DateTime
import org.joda.time.DurationFieldType
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class EditTreatmentViewModel(val context: Context, val field: Field, val treatment: Treatment? = null,
                             val threat: Threat? = null): ViewModel() {
    private val dateFormatter = DateTimeFormat.forPattern("d. MMMM")
    private val timeFormatter = DateTimeFormat.shortTime()
    /**
     * Starts at the current time with the minute set to zero; seconds and milliseconds are kept.
     */
    var selectedDate: MutableLiveData<DateTime> = MutableLiveData<DateTime>().default(DateTime.now().withMinuteOfHour(0))
    var duration: MutableLiveData<Int> = MutableLiveData<Int>().default(defaultDuration)
    init {
        treatment?.let {
            // postValue is applied later on the main thread, so right after construction value may
            // still hold the defaults.
            selectedDate.postValue(treatment.timestamp)
            duration.postValue(treatment.duration)
        }
    }

    /**
     * Keeps the hour, minute and second of the current selection and replaces only the calendar
     * day. monthOfYear is zero-based here, so 0 becomes January (1) in Joda. Milliseconds are
     * dropped.
     */
    fun setSelectedDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val date = selectedDate.value!!
        selectedDate.postValue(DateTime(year, monthOfYear + 1,
                dayOfMonth, date.hourOfDay, date.minuteOfHour, date.secondOfMinute))
    }

    /**
     * Keeps the calendar day of the current selection and replaces only the time of day;
     * milliseconds are dropped.
     */
    fun setSelectedTime(hourOfDay: Int, minute: Int, second: Int) {
        val date = selectedDate.value!!
        selectedDate.postValue(DateTime(date.year, date.monthOfYear,
                date.dayOfMonth, hourOfDay, minute, second))
    }

    /**
     * Durations below the minimum of 10 are refused. setDuration(5) re-posts the current value so
     * observers fire again and can reset their input, while setDuration(14) posts 14.
     */
    fun setDuration(duration: Int) {
        if (duration >= defaultDuration)
            this.duration.postValue(duration)
        else
            this.duration.postValue(this.duration.value)
    }

    fun isEditMode() = treatment != null

    fun getSelectedDateString() = dateFormatter.print(selectedDate.value)
    fun getSelectedTimeString() = timeFormatter.print(selectedDate.value)
    fun getDurationString() = duration.value?.toString()

    /**
     * True when the treatment has already started but not yet ended, with duration counted in
     * days. A start three days ago with a duration of 10 ends seven days ahead, giving true.
     * Returns false while either value is unset.
     */
    fun shouldShowTreatmentActivationAlert(): Boolean {
        val startDate = selectedDate.value ?: return false
        val duration = duration.value ?: return false
        val endDate = startDate.withFieldAdded(DurationFieldType.days(), duration)

        return startDate.isBeforeNow && endDate.isAfterNow
    }

    /**
     * Updates the existing treatment in edit mode and otherwise creates one for the threat; with
     * neither set, the completion is never called.
     */
    fun save(completion: (success: Boolean, error: Throwable?) -> Unit) {
        if (treatment != null) {
            KanisaClient().updateTreatment(treatment.id, duration.value!!, selectedDate.value!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    completion(true, null)
                }, { throwable ->
                    if (NetworkHelper.isNetworkAvailable(context))
                        // While offline, the error is wrapped in a Throwable with the message
                        // NO_INTERNET, so the caller can tell it apart from a server error.
                        completion(false, throwable)
                    else
                        completion(false, Throwable("NO_INTERNET", throwable))
                })
            return
        }
        threat?.let {
            KanisaClient().createTreatment(field.fieldId, field.seasonId, it.name,
                duration.value!!, selectedDate.value!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    completion(true, null)
                }, { throwable ->
                    if (NetworkHelper.isNetworkAvailable(context))
                        completion(false, throwable)
                    else
                        completion(false, Throwable("NO_INTERNET", throwable))
                })
        }
    }

    /**
     * Acts only in edit mode; otherwise the completion is never called. Errors are wrapped for the
     * offline case the same way as in save.
     */
    fun delete(completion: (success: Boolean, error: Throwable?) -> Unit) {
        if (treatment != null) {
            KanisaClient().deleteTreatment(treatment.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    completion(true, null)
                }, { throwable ->
                    if (NetworkHelper.isNetworkAvailable(context))
                        completion(false, throwable)
                    else
                        completion(false, Throwable("NO_INTERNET", throwable))
                })
        }
    }

    companion object {
        private const val defaultDuration = 10
    }
}
