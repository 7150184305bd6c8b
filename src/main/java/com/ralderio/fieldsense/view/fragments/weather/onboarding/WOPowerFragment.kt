/*
 * A pager page whose view shows a title and three texts, given bold, semi-bold and regular
 * typefaces after inflation. It holds the host as listener from onAttach to onDetach. On each true
 * visibility hint, it reports itself with the flag true and the general next-button text.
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

class WOPowerFragment : Fragment() {

    companion object {
        fun newInstance(): WOPowerFragment {
            val wizardFragment = WOPowerFragment()
            return wizardFragment
        }
    }

    private var listener: WOPowerFragmentCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is WOPowerFragmentCallbacks) {
            context
        } else {
            // Thrown from onAttach, so a host without WOPowerFragmentCallbacks fails as soon as
            // this page is attached.
            throw RuntimeException("$context must implement WOPowerFragmentCallbacks")
        }
    }

    override fun onDetach() {
        // Dropping the reference means later hints are ignored instead of reaching a host the
        // fragment has left.
        super.onDetach()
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
        // Inflated without attaching; the framework adds the returned view to the container.
        val view = inflater.inflate(R.layout.wo_power_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wo_power_title).typeface = boldFont
        view.findViewById<TextView>(R.id.wo_success_info).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.locate_magnet_area_textView).typeface = semiBoldFont
        view.findViewById<TextView>(R.id.wo_success_info2).typeface = regularFont

        return view
    }

    interface WOPowerFragmentCallbacks: IViewPagerFragmentVisiblityListener
}
