/*
 * Shows a vertical list of analysis sections, each row holding a title, a subtitle and its own
 * nested list. On each bind, the row's AnalysisSection supplies string resource ids that are
 * resolved through the activity. The nested list gets a new AnalysisSectionRecyclerAdapter built
 * from that section, its position and the optional listener. setItems only swaps the list
 * reference and calls no notify method, so visible rows change only on a later notify or rebind.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.extras.WrappedLinearLayoutManager
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont

class AnalysisTabRecyclerAdapter (private val activity: Activity, private var items: MutableList<AnalysisSection>, private val mListener: AnalysisDataListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    fun getItems(): MutableList<AnalysisSection> = items
    fun setItems(items: MutableList<AnalysisSection>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.fragment_analyse_section_list_item, parent, false)
        return AnalysisViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // The cast holds because onCreateViewHolder returns an AnalysisViewHolder for every view
        // type.
        bindViewHolder(holder as AnalysisViewHolder, pos)
    }

    private fun bindViewHolder(holder: AnalysisViewHolder, position: Int) {
        val analysisSection: AnalysisSection = items[position]
        holder.getTitleTextView().text = activity.getString(analysisSection.titleRes)
        holder.getSubtitleTextView().text = activity.getString(analysisSection.subtitleRes)
        // A new inner adapter is made on every bind, so a recycled holder never keeps another
        // section's rows.
        holder.getRecyclerView().adapter = AnalysisSectionRecyclerAdapter(activity, analysisSection, position, mListener)
        holder.getRecyclerView().layoutManager = WrappedLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, 0, false)

        // Visibility for beta elements
        holder.getBetaCard().visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position.
     * onCreateViewHolder ignores viewType, so every row still inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class AnalysisViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        private val titleTextView: TextView = mView.findViewById(R.id.analyse_list_item_title)
        private val subtitleTextView: TextView = mView.findViewById(R.id.analyse_list_item_subtitle)
        private val recyclerView: RecyclerView = mView.findViewById(R.id.analyse_list_item_recycler_view)
        private val betaCard: CardView = mView.findViewById(R.id.analyse_list_item_beta_card)

        /**
         * Typefaces are set once when the holder is created, not on each bind.
         */
        init {
            titleTextView.typeface = boldFont
            subtitleTextView.typeface = regularFont
        }

        fun getTitleTextView(): TextView = titleTextView
        fun getSubtitleTextView(): TextView = subtitleTextView
        fun getRecyclerView(): RecyclerView = recyclerView
        fun getBetaCard(): CardView = betaCard
    }
}
