/*
 * Shows a fixed six-row season summary for one FieldAnalysisSummary in a RecyclerView.
 * getItemViewType gives positions 0 and 3 the two-value layout and every other position the
 * one-value layout. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * dispatches on the holder's view type to one of two bind methods, which pick the label and
 * summary field by position. Each bind first resets its text views, so a missing (null) field
 * shows a dash instead of a value left over from a recycled row.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FieldAnalysisSummary
import com.ralderio.fieldsense.utils.UnitConverter
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont

class SeasonOverviewRecyclerViewAdapter(private val activity: Activity, private val summary: FieldAnalysisSummary) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Views are looked up and given their typefaces once, when the holder is created, so binding
     * only has to set text.
     */
    inner class SingleLabelViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val typeTextView = mView.findViewById<TextView>(R.id.season_overview_single_type_textview)
        val textView = mView.findViewById<TextView>(R.id.season_overview_single_textview)

        init {
            typeTextView.typeface = lightFont
            textView.typeface = boldFont
        }
    }

    inner class DualLabelViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val typeTextView = mView.findViewById<TextView>(R.id.season_overview_dual_type_textview)
        val firstTextView = mView.findViewById<TextView>(R.id.season_overview_dual_first_textview)
        val secondTextView = mView.findViewById<TextView>(R.id.season_overview_dual_second_textview)

        init {
            typeTextView.typeface = lightFont
            firstTextView.typeface = boldFont
            secondTextView.typeface = boldFont
        }
    }

    /**
     * onCreateViewHolder and onBindViewHolder check only for SINGLE_LABEL, so any other code is
     * handled as DUAL_LABEL.
     */
    enum class ViewType(val type: Int) {
        SINGLE_LABEL(0),
        DUAL_LABEL(1),
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.SINGLE_LABEL.type) {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.season_overview_single_list_item,
                    parent, false
                )
            SingleLabelViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.season_overview_dual_list_item, parent, false)
            DualLabelViewHolder(view)
        }
    }

    // Rows 0 and 3 show air and soil temperature ranges; all other rows show a single value
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == 3) {
            ViewType.DUAL_LABEL.type
        } else {
            ViewType.SINGLE_LABEL.type
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only while this check and onCreateViewHolder both treat SINGLE_LABEL the
        // same way, since the holder's itemViewType is the code that getItemViewType returned.
        if (holder.itemViewType == ViewType.SINGLE_LABEL.type) {
            bindSingleLabelViewHolder(holder as SingleLabelViewHolder, position)
        } else {
            bindDualLabelViewHolder(holder as DualLabelViewHolder, position)
        }
    }

    private fun bindSingleLabelViewHolder(holder: SingleLabelViewHolder, position: Int) {
        // This reset is needed because holders are reused across rows: without it, a row whose
        // field is null would keep the previous row's label or value.
        holder.typeTextView.text = null
        holder.textView.text = "-"

        // Single-label positions are 1, 2, 4 and 5, and position 5 falls to the else branch,
        // growing degree days. For example, if degreeDays is null at position 5, the row shows
        // that label over a bare "-".
        when (position) {
            1 -> {
                holder.typeTextView.text = activity.getString(R.string.general__rain)
                summary.rain?.let {
                    holder.textView.text = "${roundTo(it, 2)} ${
                        activity.getString(
                            UnitConverter.getInstance(
                                activity
                            )
                                .getPrecipitationUnitRes()
                        )
                    }"
                } ?: kotlin.run {
                    // Missing rain still shows the precipitation unit after the dash, unlike the
                    // other single rows, which show only "-".
                    holder.textView.text = "- ${
                        activity.getString(
                            UnitConverter.getInstance(
                                activity
                            )
                                .getPrecipitationUnitRes()
                        )
                    }"
                }
            }
            2 -> {
                holder.typeTextView.text = activity.getString(R.string.general__growth_days)
                summary.growthDays?.let {
                    holder.textView.text = "$it"
                }
            }
            4 -> {
                holder.typeTextView.text = activity.getString(R.string.general__frost_days)
                summary.frostDays?.let {
                    holder.textView.text = "$it"
                }
            }
            else -> {
                holder.typeTextView.text =
                    activity.getString(R.string.weather_data_analysis__growing_degree_days)
                summary.degreeDays?.let {
                    holder.textView.text = "${roundTo(it, 1)}"
                }
            }
        }
    }

    /**
     * The first view holds the maximum and the second holds the minimum, prefixed with "/". The
     * two are filled independently, so a null maximum with a known minimum shows "-°" beside "/ "
     * plus the rounded minimum and "°".
     */
    private fun bindDualLabelViewHolder(holder: DualLabelViewHolder, position: Int) {
        holder.typeTextView.text = null
        holder.firstTextView.text = "-°"
        holder.secondTextView.text = "/ -°"

        // Only positions 0 and 3 reach this method, so every position other than 0 is the soil
        // row.
        if (position == 0) {
            holder.typeTextView.text = activity.getString(R.string.general__air)
            summary.airTempMax?.let {
                holder.firstTextView.text = "${roundTo(it, 1)}°"
            }
            summary.airTempMin?.let {
                holder.secondTextView.text = "/ ${roundTo(it, 1)}°"
            }
        } else {
            holder.typeTextView.text = activity.getString(R.string.general__soil)
            summary.soilTempMax?.let {
                holder.firstTextView.text = "${roundTo(it, 1)}°"
            }
            summary.soilTempMin?.let {
                holder.secondTextView.text = "/ ${roundTo(it, 1)}°"
            }
        }
    }

    /**
     * The count is fixed and must stay in step with the positions that getItemViewType and the
     * bind methods handle, which are 0 to 5.
     */
    override fun getItemCount(): Int {
        return 6
    }
}
