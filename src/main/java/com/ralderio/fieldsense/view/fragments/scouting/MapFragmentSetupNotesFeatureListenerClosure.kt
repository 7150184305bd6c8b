/*
 * Opens the add-note dialog on the scouting map and wires up its two choices. Drawing by hand
 * starts the fragment's NoteDrawerTool. Adding at the device position needs GPS permission and
 * passes the last known location to addNoteHere. Both choices dismiss the dialog, and the only
 * button item given to the helper carries the cancel text.
 */
package com.ralderio.fieldsense.view.fragments.scouting

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.google.android.gms.location.LocationServices

internal class MapFragmentSetupNotesFeatureListenerClosure(val fragment: MapFragment): View.OnClickListener {
    /**
     * Called when a view has been clicked.
     * @param view The view that was clicked.
     */
    override fun onClick(view: View?) {
        // Nothing happens if the fragment is not attached to an activity.
        fragment.activity?.let { activity ->
            val title = activity.getString(R.string.scouting_note__add_note_title)
            // The cancel text and a grey colour go into the single CustomDialogButtonItem passed
            // to showCustomDialog.
            val positiveText = activity.getString(R.string.general__cancel)

            val dialog = DialogHelper.showCustomDialog(activity,
                title,
                null,
                R.layout.add_note_dialog_body,
                false,
                false,
                null,
                CustomDialogButtonItem(positiveText,
                    ContextCompat.getColor(activity, R.color.md_grey_500)))

            // showCustomDialog may return null, in which case no buttons are wired.
            if (dialog != null) {
                // Every view lookup is null-checked, so a layout lacking an id leaves that control
                // unstyled and without a listener.
                dialog.getCustomView()?.let { layout ->
                    val noteDescription = layout.findViewById<TextView>(R.id.add_note_dialog_description)
                    noteDescription?.typeface = semiBoldFont

                    val drawNote = layout.findViewById<Button>(R.id.add_note_dialog_draw)
                    drawNote?.let { button ->
                        button.typeface = semiBoldFont
                        button.setOnClickListener {
                            // start() runs before the dismissal. If noteDrawerTool is null, the
                            // tap only closes the dialog.
                            fragment.noteDrawerTool?.start()
                            dialog.dismiss()
                        }

                    }
                    val gpsNote = layout.findViewById<Button>(R.id.add_note_dialog_gps)
                    gpsNote?.let { button ->
                        button.typeface = semiBoldFont
                        button.setOnClickListener {
                            // Without GPS permission this button only closes the dialog, and no
                            // note is added.
                            if (Permissions.canUseGps(activity)) {
                                // A new client is created and stored on the fragment on each tap.
                                fragment.mFusedLocationClient =
                                        LocationServices.getFusedLocationProviderClient(fragment.requireContext())

                                // lastLocation completes asynchronously, so the note is added
                                // after the dialog has already closed. A null location, meaning
                                // none is cached, adds nothing.
                                fragment.mFusedLocationClient!!.lastLocation?.addOnSuccessListener { location ->
                                    if (location != null) {
                                        fragment.noteDrawerTool?.addNoteHere(location)
                                    }
                                }
                            }
                            // Runs whether or not permission was granted, and does not wait for
                            // the location.
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }
}
