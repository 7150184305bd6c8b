/*
 * Shows a summary page with a title, body text, a list and a checkbox, all from a
 * SummaryFragmentData, and passes checkbox toggles back through that data's checkboxListener.
 * newInstance stores the data and onCreateView inflates the layout and calls setup. update swaps
 * in new data and binds again. setup needs both data and rootView set first, so it cannot run
 * before onCreateView.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WOSummaryFragment : Fragment(), PageFragmentInterface {

    companion object {
        fun newInstance(data: SummaryFragmentData): WOSummaryFragment {
            val instance = WOSummaryFragment()
            instance.data = data
            return instance
        }
    }

    /**
     * Lateinit: it is set by newInstance or update, and setup fails if it runs before either.
     */
    private lateinit var data: SummaryFragmentData

    override lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.wo_summary_fragment, container, false)
        setup()
        return rootView
    }

    /**
     * Any other type, or null, keeps the existing data; setup runs in either case and rebuilds the
     * views from it.
     */
    override fun update(data: Any?) {
        if (data is SummaryFragmentData) {
            this.data = data
        }

        setup()
    }

    override fun setup() {
        rootView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            isVerticalFadingEdgeEnabled = true
            setFadingEdgeLength(50)
            adapter = data.listFragmentModel.adapter
        }

        rootView.findViewById<TextView>(R.id.title_textview).text = data.title
        rootView.findViewById<TextView>(R.id.title_textview).typeface = boldFont

        rootView.findViewById<TextView>(R.id.content_textview).text = data.content
        rootView.findViewById<TextView>(R.id.content_textview).typeface = semiBoldFont

        rootView.findViewById<CheckBox>(R.id.checkBox).text = data.checkedText
        rootView.findViewById<CheckBox>(R.id.checkBox).typeface = semiBoldFont

        // On the first setup no listener is attached yet, so this assignment reports nothing. On a
        // later setup the listener from the earlier call is still attached, so a changed state
        // here is passed to checkboxListener before the listener is replaced.
        rootView.findViewById<CheckBox>(R.id.checkBox).isChecked = data.isChecked

        // The lambda reads the data property when it fires, not when it is made, so after an
        // update, toggles go to the newest data's checkboxListener. If that listener is null, a
        // toggle only changes the box.
        rootView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            data.checkboxListener?.checkboxClicked(isChecked)
        }

        // Only a non-null color is applied, so a color from earlier data is kept when the new
        // color is null.
        data.titleTextColor?.let {
            rootView.findViewById<TextView>(R.id.title_textview).setTextColor(it)
        }
    }
}
