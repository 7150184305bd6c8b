/*
 * Shows a fixed list of allocations in a RecyclerView: each row is inflated from
 * allocation_list_item and wrapped in an AllocationViewHolder. On bind, each row gets its item's
 * vrmName, a localized type label and a click handler that passes the tapped item to the caller's
 * listener.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.allocation.AllocationTable

class AllocationAdapter(
    val context: Context,
    val items: List<AllocationTable>,
    val listener: (AllocationTable) -> Unit
) :
    RecyclerView.Adapter<AllocationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllocationViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.allocation_list_item, parent, false)
        return AllocationViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AllocationViewHolder, position: Int) {
        val item = items[position]
        // The click handler is set again on every bind because a recycled holder would otherwise
        // still report the item it showed before.
        holder.main.setOnClickListener { listener(item) }
        holder.titleTextView.text = item.vrmName
        // The type's res value goes through getString, so it must be a string resource id.
        val typeText = context.getString(item.getAllocationMetaType().res)
        holder.typeTextView.text = typeText
    }
}
