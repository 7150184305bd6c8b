/*
 * Base for RecyclerView adapters in which every row inflates the same layout and shares one click
 * listener. Subclasses build the holder and bind it, and the row count follows items.
 */
package com.ralderio.fieldsense.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class WOListRecyclerViewAdapter<T : androidx.recyclerview.widget.RecyclerView.ViewHolder>(private val onClickListener : View.OnClickListener, private val layoutResource: Int) : androidx.recyclerview.widget.RecyclerView.Adapter<T>() {
    var items: MutableList<T> = mutableListOf()

    abstract fun createHolderInstance(layout: View): T

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T {
        val layout = LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)
        // The listener is attached to the row's root view when the row is created, so it receives
        // the clicked View rather than a position.
        layout.setOnClickListener(onClickListener)
        return createHolderInstance(layout)
    }

    override fun getItemCount(): Int = items.size
}
