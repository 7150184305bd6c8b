/*
 * Shows a device-registration page filled from a DeviceRegistrationFragmentData and lets the user
 * pick a date and time for it. Build it only through newInstance, which sets the data and the
 * medium-date and short-time formatters that setup reads. Tapping the date container opens a date
 * picker bounded by the data's minimum and maximum dates. onDateSet stores the chosen day in
 * tempCalendar and opens a time picker. onTimeSet then completes tempCalendar, makes it the shown
 * calendar and reports it through the data's dateListener.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.view.views.SerialView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.joda.time.DateTimeComparator
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date

class WODeviceRegistrationFragment : Fragment(),
    PageFragmentInterface,
    DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {


    override lateinit var rootView : View
    private lateinit var data : DeviceRegistrationFragmentData
    private lateinit var dateFormatter : DateTimeFormatter
    private lateinit var timeFormatter : DateTimeFormatter
    /**
     * The date and time currently shown; it starts at the current moment and setup replaces it
     * with data.date when that is non-null.
     */
    private var calendar : Calendar = Calendar.getInstance()
    /**
     * Holds the day picked in onDateSet until onTimeSet adds the hour and minute.
     */
    private val tempCalendar : Calendar = Calendar.getInstance()

    companion object {
        // Sets the lateinit fields directly on the instance rather than through arguments, so a
        // fragment created any other way throws on first access to data or the formatters.
        fun newInstance(data : DeviceRegistrationFragmentData): WODeviceRegistrationFragment {
            val fragment = WODeviceRegistrationFragment()
            fragment.data = data
            fragment.dateFormatter = DateTimeFormat.mediumDate()
            fragment.timeFormatter = DateTimeFormat.shortTime()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.wo_device_registration_fragment, container, false)
        setup()
        return rootView
    }

    override fun setup() {
        rootView.findViewById<TextView>(R.id.title_textview).text = data.title
        rootView.findViewById<TextView>(R.id.title_textview).typeface = boldFont
        rootView.findViewById<TextView>(R.id.serial_textview).text = data.serialText
        rootView.findViewById<TextView>(R.id.serial_textview).typeface = boldFont
        rootView.findViewById<TextView>(R.id.content_title_textview).text = data.contentTitle
        rootView.findViewById<TextView>(R.id.content_title_textview).typeface = boldFont
        rootView.findViewById<TextView>(R.id.content_textview).text = data.content
        rootView.findViewById<TextView>(R.id.content_textview).typeface = semiBoldFont
        rootView.findViewById<SerialView>(R.id.serial_view).listener = data.serialListener

        // A null date keeps the value already in calendar, so re-running setup after a pick still
        // shows the picked time.
        calendar.time = data.date ?: calendar.time
        // Date and time are printed from the same millisecond value and joined by three spaces.
        rootView.findViewById<TextView>(R.id.date_time_textview).text = String.format("%s   %s", dateFormatter.print(calendar.timeInMillis), timeFormatter.print(calendar.timeInMillis))
        rootView.findViewById<TextView>(R.id.date_time_textview).typeface = boldFont
        rootView.findViewById<ConstraintLayout>(R.id.date_container_layout).setOnClickListener {
            val dpd = DatePickerDialog.newInstance(this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            val calendar1 = Calendar.getInstance()
            // With no maximumDate the picker cannot go past the current moment.
            calendar1.time = data.maximumDate ?: calendar1.time
            dpd.maxDate = calendar1
            // A lower bound is applied only when minimumDate is given.
            data.minimumDate?.let {
                calendar1.time = it
                dpd.minDate = calendar1
            }
            activity?.let { dpd.show(it.supportFragmentManager, "Datepickerdialog") }
        }
        // Without a color the title keeps its current color, which is the layout's own unless an
        // earlier setup changed it.
        data.titleTextColor?.let {
            rootView.findViewById<TextView>(R.id.title_textview).setTextColor(it)
        }
    }

    override fun update(data: Any?) {
        // Data of another type is ignored, but the page is still redrawn from the current data.
        if(data is DeviceRegistrationFragmentData)
            this.data = data
        setup()
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Only year, month and day change here; tempCalendar's hour and minute are replaced in
        // onTimeSet.
        tempCalendar.set(year, monthOfYear, dayOfMonth)
        // The time picker starts at the shown hour and minute and runs in 24-hour mode.
        val tpd = TimePickerDialog.newInstance(this, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true)
        val calendar2 = Calendar.getInstance()
        val comparator = DateTimeComparator.getDateOnlyInstance()
        data.maximumDate?.let {
            // The comparison ignores time of day, so the limit applies only on the boundary day:
            // with a maximum of 14:30 on the chosen day, later times are blocked, while any other
            // day is unrestricted.
            if ((comparator.compare(tempCalendar.time, it) == 0)) {
                calendar2.time = it
                tpd.setMaxTime(calendar2[Calendar.HOUR_OF_DAY], calendar2[Calendar.MINUTE], calendar2[Calendar.SECOND])
            }
        }
        data.minimumDate?.let {
            if ((comparator.compare(tempCalendar.time, it) == 0)) {
                calendar2.time = data.minimumDate
                tpd.setMinTime(calendar2[Calendar.HOUR_OF_DAY], calendar2[Calendar.MINUTE], calendar2[Calendar.SECOND])
            }
        }
        activity?.let { tpd.show(it.supportFragmentManager, "Timepickerdialog") }
    }

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        tempCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
        tempCalendar[Calendar.MINUTE] = minute
        // From here on calendar and tempCalendar are the same object, so a later onDateSet writes
        // straight into calendar.
        calendar = tempCalendar
        // Seconds are not set here, so they keep whatever tempCalendar already held.
        data.dateListener?.dateChanged(calendar.time)
        // Only the label is refreshed; setup is not re-run.
        rootView.findViewById<TextView>(R.id.date_time_textview)?.let {
            val text = String.format("%s   %s", dateFormatter.print(calendar.timeInMillis), timeFormatter.print(calendar.timeInMillis))
            it.text = text
        }
    }
}
