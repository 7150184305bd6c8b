/*
 * Caches one chart row's title, accumulated-value text, chart container and progress bar, each
 * found by id once when the holder is built, and sets both texts to the bold font.
 */
package com.ralderio.fieldsense.viewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont

class ChartViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val titleTextView: TextView = mView.findViewById(R.id.graph_title_text_view)
    val accumulatedTextView: TextView = mView.findViewById(R.id.graph_acc_text_view)
    val chartHolderLayout: LinearLayout = mView.findViewById(R.id.chart_holder)
    val progressBar: ProgressBar = mView.findViewById(R.id.progressBar)

    init {
        titleTextView.typeface = boldFont
        accumulatedTextView.typeface = boldFont
    }
}
