/*
 * Shows settings entries in a RecyclerView and uses each entry's type.type value as its view type.
 * Every row is built from the date item layout and bound by bindDateHolder, which shows the title
 * and the date in the locale's long format. Tapping the date area opens a date picker limited by
 * the item's minimum and maximum dates. A picked day is stored back into the item and the row text
 * is updated, so the list's items carry the edited values.
 */
package com.ralderio.fieldsense.view.dialogs.settings

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.SettingsType
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class SettingsListAdapter(private val context: Context, private var mDataset: List<SettingsItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Both branches inflate the date row layout, so every view type gets a
        // SettingsDateViewHolder.
        return if (viewType == SettingsType.DATE.type) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_date_list_item, parent, false)
            SettingsDateViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_date_list_item, parent, false)
            SettingsDateViewHolder(view)
        }
    }

    fun getItem(position: Int): SettingsItem {
        return mDataset[position]
    }


    override fun getItemViewType(position: Int): Int {
        return mDataset[position].type.type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // Both branches bind the row as a date row, so each item is cast to SettingsDateItem.
        if (holder.itemViewType == SettingsType.DATE.type) {
            bindDateHolder(holder as SettingsDateViewHolder, pos)
        } else {
            bindDateHolder(holder as SettingsDateViewHolder, pos)
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    private fun bindDateHolder(holder: SettingsDateViewHolder, pos: Int) {
        val item = mDataset[pos] as SettingsDateItem

        holder.titleTextView.text = item.title
        // longDate uses the default locale's long date style, and the same formatter renders the
        // initial value and any picked value.
        val formatter = DateTimeFormat.longDate()
        holder.dateTextView.text = formatter.print(item.date)

        // The listener is replaced on every bind, so a recycled row always acts on the item it
        // currently shows.
        holder.dateContainerLayout.setOnClickListener {

            // Without a fragment manager the picker cannot be shown, so the tap does nothing.
            if (item.fragmentManager != null) {
                // The Joda date is converted to a Calendar because the picker takes its start
                // year, month and day, and its bounds, in Calendar form.
                val now = Calendar.getInstance()
                now.time = item.date.toDate()
                val dpd = DatePickerDialog
                        .newInstance(null, now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH),
                                now.get(Calendar.DAY_OF_MONTH))

                // The picker's month is zero-based like Calendar's, while Joda's is one-based. For
                // example, month 0 becomes January (1). The result is midnight in the default time
                // zone.
                dpd.setOnDateSetListener { _, year, month, day ->
                    val time = DateTime(year, month + 1, day, 0, 0, 0)
                    item.date = time
                    holder.dateTextView.text = formatter.print(time)
                }
                // SettingsDateItem's init fills both bounds when they are passed as null, and
                // these non-null assertions rely on that.
                now.time = item.minimumDate!!.toDate()
                dpd.minDate = now
                now.time = item.maximumDate!!.toDate()
                dpd.maxDate = now
                // The string is the tag of the picker fragment in the given fragment manager.
                dpd.show(item.fragmentManager, "Datepickerdialog")
            }
        }
    }

    open inner class SettingsDateViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val titleTextView: TextView
        val dateContainerLayout: ConstraintLayout
        val dateTextView: TextView
        val dateImageView: ImageView


        init {
            titleTextView = mView.findViewById(R.id.title_textview)
            titleTextView.typeface = lightFont
            dateContainerLayout = mView.findViewById(R.id.date_container_layout)
            dateTextView = mView.findViewById(R.id.date_textview)
            dateTextView.typeface = boldFont
            dateImageView = mView.findViewById(R.id.date_imageview)
            // Only the date icon is tinted, with a fixed gray; the two text views get their fonts
            // here instead.
            dateImageView.imageTintList = ColorStateList.valueOf(context.getColor(R.color.mdtp_dark_gray))
        }
    }
}
