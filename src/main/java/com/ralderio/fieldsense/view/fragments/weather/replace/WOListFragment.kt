/*
 * Shows one page made of a title, body text and a scrolling list, all taken from a
 * ListFragmentData. newInstance stores the data, onCreateView inflates the layout and calls setup
 * to bind the views, and update can swap in new data and bind again. setup reads both data and
 * rootView, so it only works after newInstance and onCreateView have run.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WOListFragment : Fragment(), PageFragmentInterface {

    companion object {
        fun newInstance(data: ListFragmentData): WOListFragment {
            val instance = WOListFragment()
            instance.data = data
            return instance
        }
    }

    /**
     * Set only by newInstance or update; reading it before either has run throws
     * UninitializedPropertyAccessException, because it is lateinit.
     */
    private lateinit var data: ListFragmentData

    override lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.wo_list_fragment, container, false)
        setup()
        return rootView
    }

    override fun setup() {
        rootView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            isVerticalFadingEdgeEnabled = true
            setFadingEdgeLength(50)
            adapter = data.listFragmentModel.adapter
            // Asks the adapter to rebind every row, so the list shows the model's current contents
            // even when the same adapter object is assigned again on a later setup call.
            data.listFragmentModel.adapter.notifyDataSetChanged()
        }

        rootView.findViewById<TextView>(R.id.title_textview).text = data.title
        rootView.findViewById<TextView>(R.id.title_textview).typeface = boldFont

        rootView.findViewById<TextView>(R.id.content_textview).text = data.content
        rootView.findViewById<TextView>(R.id.content_textview).typeface = semiBoldFont

        // A null color leaves the text color as it was, so a color set by earlier data stays after
        // an update whose color is null.
        data.titleTextColor?.let {
            rootView.findViewById<TextView>(R.id.title_textview).setTextColor(it)
        }
    }

    /**
     * Input that is not a ListFragmentData, including null, keeps the current data but the views
     * are still bound again.
     */
    override fun update(data: Any?) {
        if (data is ListFragmentData) {
            this.data = data
        }
        setup()
    }
}
