/*
 * Turns a list of maps into key-value rows. Every entry of every map becomes one card_list_item
 * row, with the key in bold on the left and the formatted value on the right. A click passes that
 * row's Map.Entry to listener.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.gelostech.genericrecycleradapter.RecyclerViewAdapter
import java.util.Date
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class SummaryListFragmentAdapterModel(
    val context: Context,
    items: List<Map<String, Any?>>,
    override var listener: ListFragmentAdapterModelInterfaceCallbacks? = null
) : ListFragmentAdapterModelInterface {

    override var adapter: RecyclerViewAdapter = RecyclerViewAdapter(R.layout.card_list_item, this)

    private val dateFormatter: DateTimeFormatter = DateTimeFormat.mediumDate()
    private val timeFormatter: DateTimeFormatter = DateTimeFormat.shortTime()

    init {
        // Rows follow list order and then each map's iteration order; the same key in two maps
        // gives two separate rows.
        adapter.addItems(items.flatMap { it.entries })
    }

    override fun bindViews(view: View, item: Any, position: Int) {
        val entry = item as Map.Entry<*, *>
        view.findViewById<TextView>(R.id.left_textview).typeface = boldFont
        view.findViewById<TextView>(R.id.left_textview).text = entry.key.toString()

        view.findViewById<TextView>(R.id.right_textview).typeface = semiBoldFont
        // Null shows "-", a Date shows a medium date and a short time in the default zone taken
        // from its millisecond instant, and any other value uses toString.
        view.findViewById<TextView>(R.id.right_textview).text = when (val value = entry.value) {
            null -> "-"
            is Date -> "${dateFormatter.print(value.time)} ${timeFormatter.print(value.time)}"
            else -> value.toString()
        }
    }

    override fun onViewClicked(view: View, item: Any) {
        listener?.itemClicked(item)
    }
}
