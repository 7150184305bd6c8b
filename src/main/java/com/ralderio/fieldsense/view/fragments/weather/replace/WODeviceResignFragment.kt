/*
 * Shows a device-resign page built from a DeviceResignFragmentData. It holds a title, the serial
 * text, a SerialView wired to the data's serialListener and a checkbox whose changes go to the
 * data's checkboxListener. Build it through newInstance so that data is set before onCreateView
 * calls setup.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.view.views.SerialView

class WODeviceResignFragment : Fragment(), PageFragmentInterface {


    override lateinit var rootView : View
    private lateinit var data : DeviceResignFragmentData

    companion object {
        fun newInstance(data : DeviceResignFragmentData): WODeviceResignFragment {
            val fragment = WODeviceResignFragment()
            fragment.data = data
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.wo_device_resign_fragment, container, false)
        setup()
        return rootView
    }

    override fun setup() {
        rootView.findViewById<TextView>(R.id.title_textview).text = data.title
        rootView.findViewById<TextView>(R.id.title_textview).typeface = boldFont
        rootView.findViewById<TextView>(R.id.content_textview).text = data.serialText
        rootView.findViewById<TextView>(R.id.content_textview).typeface = semiBoldFont
        rootView.findViewById<SerialView>(R.id.serial_view).listener = data.serialListener
        rootView.findViewById<CheckBox>(R.id.checkBox).text = data.checkedText
        // The checked state is set before the change listener is attached, so on the first setup
        // this assignment fires no checkboxClicked callback.
        rootView.findViewById<CheckBox>(R.id.checkBox).isChecked = data.isChecked
        // Each toggle passes the new state to checkboxListener; data.isChecked itself is left
        // unchanged here.
        rootView.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked -> data.checkboxListener?.checkboxClicked(isChecked) })
        // The title color changes only when the data provides one.
        data.titleTextColor?.let {
            rootView.findViewById<TextView>(R.id.title_textview).setTextColor(it)
        }
    }

    override fun update(data: Any?) {

    }

}
