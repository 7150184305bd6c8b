/*
 * Lists weather stations from a ReorderViewModel as rows and lets the user drag them into a new
 * order. Item count and row binding read viewModel.getItems() on every call, so the view model's
 * list is the only copy of the order. Pressing a row's handle image hands that row's holder to
 * ReorderActivity.startDragging. moveItem passes the resulting position change back to the view
 * model.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.viewmodel.ReorderViewModel

class ReorderRecyclerViewAdapter(val activity: ReorderActivity, val viewModel: ReorderViewModel) : RecyclerView.Adapter<ReorderRecyclerViewAdapter.MainRecyclerViewHolder>() {
    /**
     * The adapter keeps no list of its own, so the moved order shows up when rows are next counted
     * or bound from the view model.
     */
    fun moveItem(from: Int, to: Int) {
        viewModel.moveItem(from,to)
    }
    override fun getItemCount(): Int {
        return viewModel.getItems().size
    }

    override fun onBindViewHolder(holder: MainRecyclerViewHolder, position: Int) {
        // Every item is cast to WeatherStation, and any other type in the list throws a
        // ClassCastException here.
        val item = viewModel.getItems()[position] as WeatherStation
        holder.setText(item.getDeviceName())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_reorder_view_holder, parent, false)
        val viewHolder = MainRecyclerViewHolder(view)
        viewHolder.itemView.findViewById<ImageView>(R.id.reorder_imageview).apply {
            // Dragging starts on ACTION_DOWN, so the row moves as soon as the handle is pressed,
            // with no long press.
            setOnTouchListener { v, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    activity.startDragging(viewHolder)
                }
                // Returning true consumes every touch on the handle, so its later events go no
                // further.
                true
            }
        }
        return viewHolder
    }

    class MainRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The title view is looked up on each call, because the holder keeps no reference to it.
         */
        fun setText(text: String) {
            itemView.run {
                findViewById<TextView>(R.id.title_textview).apply {
                    this.text = text
                }
            }
        }

    }

}
