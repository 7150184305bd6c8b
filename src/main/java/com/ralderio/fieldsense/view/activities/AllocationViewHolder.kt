/*
 * Holds the three views of an allocation row, found by id once when the holder is built, so that
 * AllocationAdapter can rebind them without searching the view tree again.
 */
package com.ralderio.fieldsense.view.activities

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R

class AllocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val main: ConstraintLayout = view.findViewById(R.id.allocation_list_item_main)
    val titleTextView: TextView = view.findViewById(R.id.allocation_list_item_title)
    val typeTextView: TextView = view.findViewById(R.id.allocation_list_item_type)
}
