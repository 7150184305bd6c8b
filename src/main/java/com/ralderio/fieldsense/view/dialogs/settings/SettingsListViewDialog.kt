/*
 * Shows a dialog with no title bar that lists the given adapter's rows in a vertical RecyclerView,
 * under a bold title and above optional OK and Cancel buttons. onCreate inflates the layout and
 * binds the adapter. It then labels and wires each button, or hides it when its title is null.
 * onClick passes the pressed button to the click listener and then dismisses the dialog, so either
 * button closes it.
 */
package com.ralderio.fieldsense.view.dialogs.settings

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
import com.ralderio.fieldsense.view.dialogs.history.CustomListViewDialogClickListener
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class SettingsListViewDialog(
    var activity: Activity,
    val title: String,
    val positiveButtonTitle: String?,
    val negativeButtonTitle: String?,
    internal var adapter: RecyclerView.Adapter<*>,
    internal var customListViewDialogClickListener: CustomListViewDialogClickListener
) : Dialog(activity),
    View.OnClickListener {

    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var dialog: Dialog? = null

    internal var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog_layout)
        // The nullable cast lets recyclerView stay null when the layout has no such view, and the
        // safe calls below then skip binding instead of crashing.
        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView?
        mLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = adapter
        findViewById<TextView>(R.id.title_textview).let {
            it.typeface = boldFont
            it.text = title
        }
        // A null title sets the button to GONE, so it takes no space and gets no listener. For
        // example, passing null for negativeButtonTitle leaves only OK visible.
        positiveButtonTitle?.let {
            findViewById<Button>(R.id.ok).typeface = semiBoldFont
            findViewById<Button>(R.id.ok).text = it
            findViewById<Button>(R.id.ok).setOnClickListener(this)
        } ?: run {
            findViewById<Button>(R.id.ok).visibility = View.GONE
        }

        negativeButtonTitle?.let {
            findViewById<Button>(R.id.cancel).typeface = semiBoldFont
            findViewById<Button>(R.id.cancel).text = it
            findViewById<Button>(R.id.cancel).setOnClickListener(this)
        } ?: run {
            findViewById<Button>(R.id.cancel).visibility = View.GONE
        }

    }
    /**
     * Only the ok and cancel buttons are registered with this listener. Any other id skips the
     * when, but dismiss still runs, always after the listener call.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ok -> customListViewDialogClickListener.okButtonClicked()
            R.id.cancel -> customListViewDialogClickListener.cancelButtonClicked()
        }
        dismiss()
    }
}
