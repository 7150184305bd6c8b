/*
 * Spinner adapter that shows each crop type's title with its own background and text colours, both
 * in the closed spinner and in its dropdown.
 */
package com.ralderio.fieldsense.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.view.utils.semiBoldFont

class CropTypeAdapter(context: Context, private val items: List<CropType>) :
    ArrayAdapter<CropType>(context, android.R.layout.simple_spinner_item, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The closed spinner uses the simple item layout, and the open list uses the dropdown
        // layout.
        return bindData(items[position], createView(convertView, parent, android.R.layout.simple_spinner_item))
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindData(items[position], createView(convertView, parent, android.R.layout.simple_spinner_dropdown_item))
    }

    private fun createView(convertView: View?, parent: ViewGroup, layoutResource: Int): TextView {
        // A recycled view is reused, and the cast relies on these platform layouts having a
        // TextView as their root.
        return (convertView ?: LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)) as TextView
    }

    /**
     * All styling is set again on each bind, so a recycled view never keeps another crop's
     * colours.
     */
    private fun bindData(cropType: CropType, view: TextView): TextView {
        view.typeface = semiBoldFont
        view.text = context.getString(cropType.titleRes)
        view.setTextColor(ContextCompat.getColor(context, cropType.textColor))
        view.setBackgroundColor(ContextCompat.getColor(context, cropType.colorRes))
        return view
    }
}
