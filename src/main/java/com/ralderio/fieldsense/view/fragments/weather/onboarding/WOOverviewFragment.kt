/*
 * A pager page showing a title, info text, three step texts and a skip button. Unlike its sibling
 * pages, it remembers the last visibility hint in visible. A hint that arrives before the host is
 * attached is replayed from onAttach, so the host still learns the page is shown, with the
 * start-guide text. The skip button forwards to the host's onSkipInstallationGuide.
 */
package com.ralderio.fieldsense.view.fragments.weather.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WOOverviewFragment : Fragment() {

    companion object {
        fun newInstance(): WOOverviewFragment {
            val wizardFragment = WOOverviewFragment()
            return wizardFragment
        }
    }

    private var listener: WOOverviewFragmentCallbacks? = null
    /**
     * Last value passed to setUserVisibleHint. It starts false, so a fresh attach without any hint
     * sends nothing.
     */
    private var visible = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is WOOverviewFragmentCallbacks) {
            // Called on context directly because listener is not assigned yet at this point. The
            // fragment is attached when onAttach runs, so getString can resolve the string.
            // Example: a true hint received while detached is stored in visible, and this line
            // then sends it.
            if (visible) context.onFragmentVisible(this, true, getString(R.string.weather_add__overview_start_guide))
            context
        } else {
            throw RuntimeException("$context must implement WOOverviewFragmentCallbacks")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visible = isVisibleToUser
        if (isVisibleToUser) {
            listener?.onFragmentVisible(
                this,
                true,
                getString(R.string.weather_add__overview_start_guide)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.wo_overview_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wo_overview_title).typeface = boldFont
        view.findViewById<TextView>(R.id.wo_overview_info).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_overview_step_1_text).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_overview_step_2_text).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_overview_step_3_text).typeface = semiBoldFont
        view.findViewById<Button>(R.id.wo_overview_skip_button).typeface = boldFont
        // Forwards the tap to the host; the host decides what skipping means.
        view.findViewById<Button>(R.id.wo_overview_skip_button).setOnClickListener {
            listener?.onSkipInstallationGuide()
        }

        return view
    }

    interface WOOverviewFragmentCallbacks: IViewPagerFragmentVisiblityListener {
        fun onSkipInstallationGuide()
    }
}
