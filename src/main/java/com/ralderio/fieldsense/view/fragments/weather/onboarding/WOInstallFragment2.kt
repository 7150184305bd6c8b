/*
 * A pager page for the second install step. It inflates its layout, applies the bold typeface to
 * the title and the semi-bold one to three text views, and returns the view. Visibility changes
 * flow out through the host captured in onAttach, with the flag true and the general next-button
 * text.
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

class WOInstallFragment2 : Fragment() {

    companion object {
        fun newInstance(): WOInstallFragment2 {
            val wizardFragment = WOInstallFragment2()
            return wizardFragment
        }
    }

    private var listener: WOInstallFragment2Callbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is WOInstallFragment2Callbacks) {
            context
        } else {
            throw RuntimeException("$context must implement WOInstallFragment2Callbacks")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Only a true hint notifies the host; hiding the page sends nothing. A hint received before
     * onAttach or after onDetach is dropped because listener is null.
     */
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
        val view = inflater.inflate(R.layout.wo_install2_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wo_install2_title).typeface = boldFont
        view.findViewById<TextView>(R.id.wo_install2_content).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_install2_step1_text).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_install2_step2_text).typeface = semiBoldFont

        return view
    }

    /**
     * Declares no members beyond the shared visibility contract; onAttach checks the host against
     * this type.
     */
    interface WOInstallFragment2Callbacks: IViewPagerFragmentVisiblityListener
}
