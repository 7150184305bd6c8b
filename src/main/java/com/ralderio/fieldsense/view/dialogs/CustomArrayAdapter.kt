/*
 * Provides an ArrayAdapter over a list of strings that shows every row and drop-down entry in the
 * semi-bold font. getView inflates the given row layout when no recycled view exists, while
 * getDropDownView uses the platform spinner drop-down layout instead. Both pass through
 * createViewFromResource to locate the TextView and through bindData to set its font and text. The
 * TextView is either the whole layout, when textViewResourceId is 0, or a child found by that ID.
 */
package com.ralderio.fieldsense.view.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ralderio.fieldsense.view.utils.semiBoldFont

class CustomArrayAdapter (context: Context,
                          private val layoutResource:Int,
                          private val textViewResourceId: Int = 0,
                          private val values: List<String>)
    : ArrayAdapter<String>(context, layoutResource, values) {

    override fun getItem(position: Int): String {
        return values[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)
        // The view passed here is already non-null, so createViewFromResource only locates the
        // TextView inside it and does not inflate a second one.
        bindData(getItem(position),
            createViewFromResource(view, parent, layoutResource))
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindData(getItem(position),
            createViewFromResource(convertView, parent, android.R.layout.simple_spinner_dropdown_item))
    }

    private fun createViewFromResource(convertView: View?, parent: ViewGroup, layoutResource: Int): TextView {
        val context = parent.context
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutResource, parent, false)
        try {
            val text = if (textViewResourceId == 0) {
                view as TextView
            } else {
                view.findViewById<TextView>(textViewResourceId)
                    ?: throw RuntimeException(
                        "Failed to find view with ID ${context.resources.getResourceName(textViewResourceId)} in item layout")
            }
            return text
        } catch (ex: ClassCastException) {
            // When no child ID was given and the root layout is not a TextView, this fails with an
            // IllegalStateException rather than a bare cast error.
            throw IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", ex)
        }
    }

    private fun bindData(value: String, view: TextView): TextView {
        view.typeface = semiBoldFont
        view.text = value
        return view
    }
}
