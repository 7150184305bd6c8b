/*
 * Shows treatments as a list of cards: each card shows the treatment's timestamp and a localized
 * label for its threat. onCreateViewHolder inflates a card, and its TreatmentViewHolder sets the
 * fonts once. onBindViewHolder then fills the card from the treatment at the same index in
 * treatments. A tap on a card sends that index to the listener.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class TreatmentsAdapter(
        private val activity: Activity,
        var treatments: List<Treatment>,
        private val listener: TreatmentsRecylerViewListener) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Prints an abbreviated month name, the day without a leading zero, a comma, then 24-hour
     * hours and minutes.
     */
    private var dateFormatter: DateTimeFormatter = DateTimeFormat.forPattern("MMM d, HH:mm")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return TreatmentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.treatment_item, parent, false))
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates TreatmentViewHolder
        // instances.
        bindTreatmentViewHolder(holder as TreatmentViewHolder, position)
    }

    override fun getItemCount(): Int {
        return treatments.size
    }

    private fun bindTreatmentViewHolder(holder: TreatmentViewHolder, position: Int) {
        val treatment = treatments[position]
        holder.titleTextView.text = dateFormatter.print(treatment.timestamp)
        // The threat's res value is used as a string resource id, so the label follows the device
        // language.
        holder.typeTextView.text = activity.getString(treatment.threat.res)
        // The listener gets the index this card was bound with, which the receiver can use to look
        // up the entry in treatments.
        holder.cardView.setOnClickListener { listener.onCardPressed(position) }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the three views once per holder and sets their fonts here instead of on every bind.
     */
    inner class TreatmentViewHolder(mView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(mView) {
        val cardView: CardView = mView.findViewById(R.id.cardview)
        val titleTextView: TextView = mView.findViewById(R.id.title_textview)
        val typeTextView: TextView = mView.findViewById(R.id.type_textview)
        init {
            titleTextView.typeface = boldFont
            typeTextView.typeface = regularFont
        }
    }
}
