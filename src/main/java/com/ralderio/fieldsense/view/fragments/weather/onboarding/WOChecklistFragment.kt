/*
 * A pager page that shows a title, an explanatory text and six checkboxes, all restyled with the
 * shared bold and semi-bold typefaces after inflation. The host context is captured in onAttach
 * and released in onDetach. Whenever the pager marks the page visible, the host is told the page
 * is shown, with the flag true and the general next-button text. Nothing here reads the checkbox
 * states.
 */
package com.ralderio.fieldsense.view.fragments.weather.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WOChecklistFragment : Fragment() {

    companion object {
        fun newInstance(): WOChecklistFragment {
            val wizardFragment = WOChecklistFragment()
            return wizardFragment
        }
    }

    private var listener: WOChecklistFragmentCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException when the host does not implement the callbacks, so a
        // wrong host is caught on attach rather than at the first visibility change.
        listener = if (context is WOChecklistFragmentCallbacks) {
            context
        } else {
            throw RuntimeException("$context must implement WOChecklistFragmentCallbacks")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * If the hint arrives while the fragment is detached, listener is null and the whole call,
     * including getString, is skipped, so no notification is sent for that hint.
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
        val view = inflater.inflate(R.layout.wo_checklist_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wo_checklist_title).typeface = boldFont
        view.findViewById<TextView>(R.id.wo_checklist_content).typeface = semiBoldFont
        view.findViewById<CheckBox>(R.id.wo_checklist_checkbox_1).typeface = semiBoldFont
        view.findViewById<CheckBox>(R.id.wo_checklist_checkbox_2).typeface = semiBoldFont
        view.findViewById<CheckBox>(R.id.wo_checklist_checkbox_3).typeface = semiBoldFont
        view.findViewById<CheckBox>(R.id.wo_checklist_checkbox_4).typeface = semiBoldFont
        view.findViewById<CheckBox>(R.id.wo_checklist_checkbox_5).typeface = semiBoldFont
        view.findViewById<CheckBox>(R.id.wo_checklist_checkbox_6).typeface = semiBoldFont

        return view
    }

    interface WOChecklistFragmentCallbacks: IViewPagerFragmentVisiblityListener
}
