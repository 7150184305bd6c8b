/*
 * Draws one horizontal bar per pest threat from a field analysis. Each bar is labelled with the
 * threat type's string, coloured by its risk, and sized to its progress as a fraction of the row's
 * width. A detail button on each row passes that row's FieldAnalysisThreat to the onDetailsClicked
 * lambda given at construction.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FieldAnalysisThreat
import com.ralderio.fieldsense.view.utils.regularFont

class PestOverviewRecyclerViewAdapter (private val activity: Activity, private val pestAnalysis: List<FieldAnalysisThreat>, private val onDetailsClicked: (FieldAnalysisThreat) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflator = LayoutInflater.from(parent.context)
        return PestViewHolder(inflator.inflate(R.layout.pest_overview_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return pestAnalysis.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindPestViewHolder(holder as PestViewHolder, position)
    }

    private fun bindPestViewHolder(holder: PestViewHolder, position: Int) {
        pestAnalysis[position].let {
            // type must be non-null for every threat, because a null type throws here during
            // binding.
            holder.progressTextView.text = activity.getString(it.type!!.res)


            // With no risk the card keeps its current background colour, which on a recycled row
            // is the previous threat's colour.
            it.risk?.let { risk ->
                holder.progressCardView.setCardBackgroundColor(ContextCompat.getColor(activity,
                    risk.colorRes
                ))
            }

            // Clamp the bar width between 5% and 99.9% of the available space
            holder.progressCardView.layoutParams = (holder.progressCardView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Worked values: a null progress becomes 0 and is raised to 0.05, 0.4 stays 0.4,
                // and 1.3 is cut to 0.999. Assigning layoutParams back makes the view lay itself
                // out again at the new percent.
                matchConstraintPercentWidth = Math.min(Math.max(0.05f, it.progress ?: 0f), 0.999f)
            }

            // it is the threat bound at this position, captured by the click lambda.
            holder.detailButton.setOnClickListener { _ -> onDetailsClicked(it) }
        }
    }

    inner class PestViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val progressTextView = mView.findViewById<TextView>(R.id.pest_overview_progress_indicator_textview)
        val progressCardView = mView.findViewById<CardView>(R.id.pest_overview_progress_indicator_cardview)
        val detailButton = mView.findViewById<Button>(R.id.field_overview_pest_detail_button)

        init {
            progressTextView.typeface = regularFont
            detailButton.typeface = regularFont
        }
    }

}
