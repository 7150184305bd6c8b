/*
 * Binds a list of WeatherStation items to card rows through a generic RecyclerViewAdapter, showing
 * each label and when it was claimed. A click stores the item as selected, tells the listener and
 * rebinds every row. During rebinding, the selected row is drawn with the primary color and white
 * text.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.content.Context
import android.view.View
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.gelostech.genericrecycleradapter.RecyclerViewAdapter
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.android.synthetic.main.card_list_item.view.*
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class WeatherStationListFragmentAdapterModel(
    val context: Context,
    items: List<WeatherStation>,
    override var listener: ListFragmentAdapterModelInterfaceCallbacks? = null
) : ListFragmentAdapterModelInterface {

    override var adapter: RecyclerViewAdapter = RecyclerViewAdapter(R.layout.card_list_item, this)
    /**
     * The last clicked item; compared with == in bindViews to pick the row colors.
     */
    private var selected: Any? = null

    private val dateFormatter: DateTimeFormatter = DateTimeFormat.mediumDate()
    private val timeFormatter: DateTimeFormatter = DateTimeFormat.shortTime()


    init {
        // The items are handed to the adapter once; this class keeps no copy of them.
        adapter.addItems(items)
    }

    override fun bindViews(view: View, item: Any, position: Int) {
        val data = item as WeatherStation
        view.left_textview.text = data.label
        view.left_textview.typeface = boldFont

        view.right_textview.typeface = semiBoldFont


        // This uses equals, so any item equal to the selected one is also highlighted.
        if (selected == item) {
            view.cardview.setCardBackgroundColor(context.resources.getColor(R.color.primary))
            view.left_textview.setTextColor(context.resources.getColor(R.color.white))
            view.right_textview.setTextColor(context.resources.getColor(R.color.white))
        } else {
            view.cardview.setCardBackgroundColor(context.resources.getColor(R.color.white))
            view.left_textview.setTextColor(context.resources.getColor(R.color.gray_dark))
            view.right_textview.setTextColor(context.resources.getColor(R.color.gray_dark))
        }

        data.claimedSince?.let {
            val sdf: SimpleDateFormat
            // Parses UTC timestamps with milliseconds. The Z is matched as a literal character, so
            // the UTC zone set next supplies the offset. SimpleDateFormat.parse throws
            // ParseException on text that does not match.
            sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            sdf.timeZone = TimeZone.getTimeZone("UTC")

            val date1 = sdf.parse(it)
            date1?.let {
                view.right_textview.text = String.format(
                    context.getString(R.string.weather_replace__registered_on_formatted),
                    dateFormatter.print(it.time),
                    timeFormatter.print(it.time)
                )
                // Returns from bindViews itself, so the "-" fallback below is skipped.
                return
            }
        }
        // Reached when claimedSince is null; it also resets text left over from a recycled row.
        view.right_textview.text = "-"

    }

    override fun onViewClicked(view: View, item: Any) {
        selected = item
        listener?.itemClicked(item)
        // Rebinds every row so that the previous highlight is cleared and the new one is drawn.
        adapter.notifyDataSetChanged()
    }
}
