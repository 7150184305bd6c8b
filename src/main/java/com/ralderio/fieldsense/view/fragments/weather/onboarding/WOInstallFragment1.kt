/*
 * A pager page showing a title, a content text and two step texts, restyled with the shared
 * typefaces after inflation. It keeps the attached host as its listener and, each time the pager
 * marks it visible, reports itself with the flag true and the general next-button text.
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
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WOInstallFragment1 : Fragment() {

    companion object {
        fun newInstance(): WOInstallFragment1 {
            val wizardFragment = WOInstallFragment1()
            return wizardFragment
        }
    }

    private var listener: WOInstallFragment1Callbacks? = null

    /**
     * The type check ties this page to a host implementing WOInstallFragment1Callbacks; any other
     * host makes attaching throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is WOInstallFragment1Callbacks) {
            context
        } else {
            throw RuntimeException("$context must implement WOInstallFragment1Callbacks")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that nothing is sent to a host the fragment has left.
        listener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            listener?.onFragmentVisible(this, true, getString(R.string.general__next))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.wo_install1_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wo_install1_title).typeface = boldFont
        view.findViewById<TextView>(R.id.wo_install1_content).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_install1_step1_text).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_install1_step2_text).typeface = semiBoldFont

        return view
    }

    interface WOInstallFragment1Callbacks: IViewPagerFragmentVisiblityListener
}
