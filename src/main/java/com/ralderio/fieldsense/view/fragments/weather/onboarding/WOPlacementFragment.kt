/*
 * A pager page giving placement guidance: the title is set in bold, the info in semi-bold and the
 * guide text in the regular typeface. Its attached host is notified each time the pager marks the
 * page visible. The notification carries the flag true and the good-spot string, rather than the
 * general next text used by most sibling pages.
 */
package com.ralderio.fieldsense.view.fragments.weather.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WOPlacementFragment : Fragment() {

    companion object {
        fun newInstance(): WOPlacementFragment {
            val wizardFragment = WOPlacementFragment()
            // Attaches an empty argument bundle; nothing in this class reads arguments.
            val args = Bundle()
            wizardFragment.arguments = args
            return wizardFragment
        }
    }

    private var listener: WOPlacementFragmentCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host lacking WOPlacementFragmentCallbacks makes attach throw, so the listener is never
        // an unrelated context.
        listener = if (context is WOPlacementFragmentCallbacks) {
            context
        } else {
            throw RuntimeException("$context must implement WOPlacementFragmentCallbacks")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Skipped while detached, since listener is then null. Unlike the overview page, a
            // hint that arrives early is not replayed.
            listener?.onFragmentVisible(
                this,
                true,
                getString(R.string.weather_add__placement_good_spot)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.wo_placement_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wo_placement_title).typeface = boldFont
        view.findViewById<TextView>(R.id.wo_placement_info).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_placement_guide).typeface = regularFont

        return view
    }

    interface WOPlacementFragmentCallbacks: IViewPagerFragmentVisiblityListener
}
