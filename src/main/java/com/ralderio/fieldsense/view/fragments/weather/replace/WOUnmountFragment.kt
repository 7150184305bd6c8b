/*
 * Shows one page with texts from UnmountFragmentData and a date/time row the user can change.
 * Tapping the row opens a date picker limited by the data's minimum and maximum dates. The picked
 * day is held in tempCalendar until onTimeSet adds the hour and minute. Only then does calendar
 * change, the row get redrawn and dateListener hear the new value. newInstance must be used to
 * create the fragment, since it sets the lateinit data and formatters that setup reads.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import kotlinx.android.synthetic.main.wo_unmount_fragment.view.*
import org.joda.time.DateTimeComparator
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class WOUnmountFragment : Fragment(), PageFragmentInterface, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Inflated in onCreateView; setup and update read it, so neither may run before the view
     * exists.
     */
    override lateinit var rootView: View

    private lateinit var data: UnmountFragmentData

    /**
     * Medium date and short time formats; both follow the device locale.
     */
    private lateinit var dateFormatter: DateTimeFormatter
    private lateinit var timeFormatter: DateTimeFormatter

    /**
     * Holds the committed date and time that the row shows and that the pickers start from.
     */
    private var calendar: Calendar = Calendar.getInstance()
    /**
     * Holds the chosen day between onDateSet and onTimeSet, keeping its old hour and minute until
     * the time is set.
     */
    private val tempCalendar: Calendar = Calendar.getInstance()


    companion object {
        fun newInstance(data: UnmountFragmentData): WOUnmountFragment =
            WOUnmountFragment().apply {
                this.data = data
                this.dateFormatter = DateTimeFormat.mediumDate()
                this.timeFormatter = DateTimeFormat.shortTime()
            }
    }

    /**
     * Inflates the layout with attachToRoot false and fills it at once, so the returned view is
     * complete.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.wo_unmount_fragment, container, false)
        setup()
        return rootView
    }

    override fun setup() {
        rootView.top_textview.text = data.topText
        rootView.top_textview.typeface = semiBoldFont

        rootView.title_textview.text = data.title
        rootView.title_textview.typeface = boldFont

        rootView.content_textview.text = data.content
        rootView.content_textview.typeface = semiBoldFont

        // With no initial date, calendar keeps the current moment from when the fragment was
        // built.
        data.date?.let { calendar.time = it }
        // Shows the date and time separated by three spaces, both taken from the same instant in
        // milliseconds.
        rootView.date_time_textview.text = String.format("%s   %s", dateFormatter.print(calendar.timeInMillis), timeFormatter.print(calendar.timeInMillis))
        rootView.date_time_textview.typeface = boldFont

        rootView.date_container_layout.setOnClickListener {
            activity?.let {
                val dpd = DatePickerDialog.newInstance(
                    this@WOUnmountFragment,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                val c = Calendar.getInstance()
                // With no maximumDate, the latest allowed day is today.
                c.time = data.maximumDate ?: c.time
                dpd.maxDate = c

                data.minimumDate?.let { md ->
                    c.time = md
                    dpd.minDate = c
                }

                dpd.show(it.supportFragmentManager, "Datepickerdialog")
            }

        }

        data.titleTextColor?.let { rootView.title_textview.setTextColor(it) }
    }

    /**
     * Data of any other type is ignored, but setup still runs and redraws from the current data.
     */
    override fun update(data: Any?) {
        if (data is UnmountFragmentData) {
            this.data = data
        }
        setup()
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Only year, month and day change here; the time comes from onTimeSet.
        tempCalendar.set(year, monthOfYear, dayOfMonth)

        // The time picker opens at the current hour and minute, in 24-hour mode.
        val tpd = TimePickerDialog.newInstance(
            this@WOUnmountFragment,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        )

        val c = Calendar.getInstance()
        // Compares only the calendar day, so any time on the boundary day counts as equal.
        val dc = DateTimeComparator.getDateOnlyInstance()
        data.maximumDate?.let {
            // If the picked day is the maximum's day, later times are blocked. For example, a
            // maximum at 17:30 makes 17:30 the latest choice.
            if (dc.compare(tempCalendar.time, it) == 0) {
                c.time = it
                tpd.setMaxTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND))
            }
        }

        data.minimumDate?.let {
            if (dc.compare(tempCalendar.time, it) == 0) {
                c.time = data.minimumDate
                tpd.setMinTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND))
            }
        }

        activity?.let {
            tpd.show(it.supportFragmentManager, "Timepickerdialog")
        }

    }

    /**
     * The second argument is not used; seconds stay as they were in tempCalendar.
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        tempCalendar.set(Calendar.MINUTE, minute)
        // From here calendar refers to the tempCalendar object itself, not a copy of it.
        calendar = tempCalendar
        rootView.date_time_textview.text = String.format("%s   %s", dateFormatter.print(calendar.timeInMillis), timeFormatter.print(calendar.timeInMillis))
        data.dateListener?.dateChanged(calendar.time)
    }

}
