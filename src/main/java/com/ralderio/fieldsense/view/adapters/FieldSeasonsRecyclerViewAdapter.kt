/*
 * Lists a field's seasons as tappable rows, each titled with its harvest year and, when the field
 * has a crop, the crop name. RecyclerView takes the row count from seasons, tags row 0 as CURRENT
 * and the rest as SEASONS, then creates and binds rows. Every view type gets the same
 * SeasonCurrentViewHolder layout. Taps are passed to the optional listener by row position.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.view.utils.lightFont
import com.ralderio.fieldsense.view.utils.regularFont

/**
 * field and mListener may be null: with no field no row is filled in, and with no listener taps do
 * nothing.
 */
class FieldSeasonsRecyclerViewAdapter(private val activity: Activity, val field: Field?, val seasons : List<Season>, val mListener : FieldSeasonsListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ViewType(val type : Int) {
        CURRENT(0),
        SEASONS(1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflator = LayoutInflater.from(parent.context)
        return SeasonCurrentViewHolder(inflator.inflate(R.layout.seasons_current_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return seasons.size
    }

    /**
     * Only position 0 is CURRENT, but onCreateViewHolder does not branch on this value, so both
     * types share one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            ViewType.CURRENT.type
        else
            ViewType.SEASONS.type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindSeasonCurrentViewHolder(holder as SeasonCurrentViewHolder, position)
    }

    private fun bindSeasonCurrentViewHolder(holder: SeasonCurrentViewHolder, position: Int) {
        // When field is null the holder is left as it was created or last bound.
        field?.let { f ->
            val season = seasons[position]

            // Example: for season year 2021 and a crop, the title is the harvest-year label, then
            // 2021, a comma and the crop's title string. CropType.NONE drops the comma and the
            // crop part.
            if (f.croptype != CropType.NONE)
                holder.titleTextView.text = "${activity.getString(R.string.season__harvest_year)} ${season.year}, ${activity.getString(f.croptype.titleRes)}"
            else
                holder.titleTextView.text = "${activity.getString(R.string.season__harvest_year)} ${season.year}"

            // The listener gets the position captured at bind time.
            holder.contentLayout.setOnClickListener { mListener?.onViewClicked(position) }
        }
    }

    inner class SeasonCurrentViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val contentLayout = mView.findViewById<ConstraintLayout>(R.id.content_layout)
        val titleTextView = mView.findViewById<TextView>(R.id.title_textview)
        val subtitleTextView = mView.findViewById<TextView>(R.id.subtitle_textview)

        init {
            titleTextView.typeface = regularFont
            subtitleTextView.typeface = lightFont
        }
    }
}
