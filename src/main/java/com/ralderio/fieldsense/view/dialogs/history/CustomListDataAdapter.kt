/*
 * Shows a list of checkable items in a RecyclerView, one checkbox per row, with the checkbox tint
 * taken from the given color. When a checkbox is clicked, its new state is written back into the
 * matching item of the shared list. That item is then passed to the click listener, so the list
 * itself holds the current selection.
 */
package com.ralderio.fieldsense.view.dialogs.history

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.semiBoldFont

class CustomListDataAdapter(private var mDataset: List<CustomListDataCheckedItem>, internal var recyclerViewItemClickListener: CustomListDataAdapter.RecyclerViewItemClickListener, val color: Int) : RecyclerView.Adapter<CustomListDataAdapter.CustomViewHolder>() {

    interface RecyclerViewItemClickListener {
        fun clickOnItem(item: CustomListDataCheckedItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_dialog_list_item, parent, false)
        return CustomViewHolder(v)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.checkBox.text = mDataset[position].title
        // The checked state is set on every bind, so a recycled row never keeps the previous
        // item's tick.
        holder.checkBox.isChecked = mDataset[position].isChecked
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    inner class CustomViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var checkBox: CheckBox

        init {
            checkBox = v.findViewById(R.id.checkBox)
            checkBox.typeface = semiBoldFont
            checkBox.buttonTintList = ColorStateList.valueOf(color)
            checkBox.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The position is read at click time, so the item matches the row currently shown.
            val item = mDataset[adapterPosition]
            // The checkbox has already toggled itself when onClick runs, so its current state is
            // copied into the item before the listener sees it.
            item.setIsChecked(checkBox.isChecked)
            recyclerViewItemClickListener.clickOnItem(item)

        }
    }
}
