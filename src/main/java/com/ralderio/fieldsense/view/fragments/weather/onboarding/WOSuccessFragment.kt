/*
 * Shows the last onboarding page with its title and info text in the app's fonts. When the page
 * becomes visible it tells the host activity the page is complete and labels the host's action
 * with the done string. onAttach rejects any host that does not implement
 * WOSuccessFragmentCallbacks, and onDetach drops the reference.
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

class WOSuccessFragment : Fragment() {

    private var listener: WOSuccessFragmentCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is WOSuccessFragmentCallbacks) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement WOSuccessFragmentCallbacks")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Always reports the page as completed, since this page takes no input.
        if (isVisibleToUser) {
            listener?.onFragmentVisible(
                this,
                true,
                getString(R.string.general__done)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.wo_success_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wo_success_title).typeface = boldFont
        view.findViewById<TextView>(R.id.wo_success_info).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_success_info2).typeface = regularFont

        return view
    }

    /**
     * Adds no methods of its own, only the page-visibility callback from the parent interface.
     */
    interface WOSuccessFragmentCallbacks : IViewPagerFragmentVisiblityListener

    companion object {
        fun newInstance(): WOSuccessFragment {
            return WOSuccessFragment()
        }
    }
}
