/*
 * Shows a titled dialog around any RecyclerView adapter, with optional OK and Cancel buttons, and
 * reports the user's choice to a click listener. onCreate attaches a vertical LinearLayoutManager
 * and the adapter, sets the title, and hides each button whose title is null. OK and Cancel each
 * notify the listener and then dismiss. A back press or a touch outside cancels the dialog, which
 * also reaches cancelButtonClicked through the cancel listener.
 */
package com.ralderio.fieldsense.view.dialogs.history

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class CustomListViewDialog(var activity: Activity, val title: String, val positiveButtonTitle: String?, val negativeButtonTitle: String?, internal var adapter: RecyclerView.Adapter<*>, private var customListViewDialogClickListener: CustomListViewDialogClickListener) : Dialog(activity), View.OnClickListener {

    internal var recyclerView: RecyclerView? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or Android throws when the
        // feature is added after the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog_layout)
        setCanceledOnTouchOutside(true)
        recyclerView = findViewById(R.id.recycler_view)
        mLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = adapter
        findViewById<TextView>(R.id.title_textview).typeface = boldFont
        findViewById<TextView>(R.id.title_textview).text = title
        // A null title both hides the button and leaves it without a click listener.
        if (positiveButtonTitle != null) {
            findViewById<Button>(R.id.ok).typeface = semiBoldFont
            findViewById<Button>(R.id.ok).text = positiveButtonTitle
            findViewById<Button>(R.id.ok).setOnClickListener(this)
        } else {
            findViewById<Button>(R.id.ok).visibility = View.GONE
        }
        if (negativeButtonTitle != null) {
            findViewById<Button>(R.id.cancel).typeface = semiBoldFont
            findViewById<Button>(R.id.cancel).text = negativeButtonTitle
            findViewById<Button>(R.id.cancel).setOnClickListener(this)
        } else {
            findViewById<Button>(R.id.cancel).visibility = View.GONE
        }

        // The Cancel button calls dismiss, not cancel, so this listener does not report it a
        // second time. This listener only covers back presses and touches outside the dialog.
        setOnCancelListener { customListViewDialogClickListener.cancelButtonClicked() }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ok -> {
                customListViewDialogClickListener.okButtonClicked()
                dismiss()
            }
            R.id.cancel -> {
                customListViewDialogClickListener.cancelButtonClicked()
                dismiss()
            }
            else -> {
                // Only OK and Cancel register this listener, so any other view here just closes
                // the dialog without notifying anyone.
                dismiss()
            }
        }
    }
}
