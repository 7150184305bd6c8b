/*
 * Shows a dialog for viewing, editing, saving or deleting a single Note. Callers configure it
 * through setNote, setCallbackListener, setIsNew, setActivity and setEditable, and setNote must
 * come before the view is built. onCreateView fills the widgets from the note, and setEditable
 * switches them between read-only and edit mode. Saving writes the text and type into the same
 * Note object and hands it to onSave. Deleting first asks for confirmation through the stored
 * Activity, then calls the remote deleteNote before reporting onDelete.
 */
package com.ralderio.fieldsense.view.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.NoteType
import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.mikepenz.iconics.IconicsColor.Companion.colorRes
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class NoteDetails : DialogFragment() {

    private var currentBitmap: Bitmap? = null
    private var dateSpinner: Spinner? = null
    private var originalSpinnerBg: Drawable? = null
    private var descriptionEditText: EditText? = null
    private var noteTypeSpinner: Spinner? = null
    private var saveButton: ImageView? = null
    /**
     * Must be set through setNote before onCreateView runs; the check at the start of onCreateView
     * enforces this.
     */
    private lateinit var note: Note
    private var callback: CallbackListener? = null
    /**
     * When true, save writes the edits back and the dialog can't be cancelled; setEditable keeps
     * the widgets in step with this flag.
     */
    private var editable: Boolean = false
    private var editButton: ImageView? = null
    private var deleteButton: ImageView? = null
    private var discardThumbnailButton: Button? = null
    /**
     * For a new note, cancelling edit mode dismisses the whole dialog and the delete button stays
     * hidden.
     */
    private var isNew: Boolean = false
    /**
     * Used only for the delete confirmation; if it is never set, tapping delete does nothing.
     */
    private var activity: Activity? = null

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reading an uninitialized lateinit would throw, so without a note the dialog closes
        // itself and builds no view.
        if (!::note.isInitialized) {
            dismiss()
            return null
        }
        val rootView = inflater.inflate(R.layout.fragment_note_details_dialog_layout, container)
        val title = rootView.findViewById<TextView>(R.id.note_dialog_title)
        title.typeface = boldFont

        noteTypeSpinner = rootView.findViewById(R.id.note_dialog_type) as Spinner
        noteTypeSpinner?.adapter = object : ArrayAdapter<NoteType>(requireContext(), R.layout.spinner_item, NoteType.getNoteTypes()) {
            // The closed spinner reuses the drop-down rendering, so both show the localized string
            // resource rather than the item's toString.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = getDropDownView(position, convertView, parent)

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
                (super.getDropDownView(position, convertView, parent) as TextView).apply { setText(getItem(position)!!.stringResourceId) }
        }
        // Selects by enum ordinal, so the right row is chosen only when getNoteTypes lists the
        // types in ordinal order; a null note.type throws here.
        noteTypeSpinner?.setSelection(NoteType.Companion.valueOf(note.type!!).ordinal)
        // Kept so setEditable can restore the spinner background after clearing it in read-only
        // mode.
        originalSpinnerBg = noteTypeSpinner?.background

        descriptionEditText = rootView.findViewById(R.id.note_dialog_description) as EditText
        descriptionEditText?.typeface = regularFont
        descriptionEditText?.setText(note.text)
        descriptionEditText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_dark))

        saveButton = rootView.findViewById(R.id.note_dialog_save) as ImageView
        saveButton?.setOnClickListener {
            // Dismisses in both modes, so in read-only mode this button only closes the dialog and
            // sends no callback.
            this@NoteDetails.dismiss()
            if(editable) {
                note.text = descriptionEditText?.text.toString() // Update the note with the new text
                note.type = (noteTypeSpinner?.selectedItem as NoteType).type.toString() // Update note type
                callback?.onSave(note, currentBitmap)
            }
        }
        saveButton?.setImageDrawable(IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_done)
            .actionBar()
            .color(colorRes(R.color.white))
        )

        editButton = rootView.findViewById(R.id.note_dialog_edit_action) as ImageView
        editButton?.setOnClickListener{
            // In edit mode this button acts as cancel: it restores the description text (not the
            // type spinner), and for a new note it discards via onDismiss. For example, editing an
            // existing note and tapping it resets the text and returns to read-only.
            if(editable) {
                descriptionEditText?.setText(note.text)
                if(isNew) {
                    callback?.onDismiss()
                    dismiss()
                }
            }
            setEditable(!editable)
        }
        editButton?.setImageDrawable(IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_edit)
            .actionBar()
            .color(colorRes(R.color.white))
        )
        editButton?.visibility = View.VISIBLE

         dateSpinner = rootView.findViewById(R.id.note_date_spinner) as Spinner
         // Index 0 means show on a single date and index 1 means always show; the selection below
         // relies on this order.
         val entries = listOf(getString(R.string.scouting_note__show_on_date), getString(R.string.scouting_note__always_show))
         val dateSpinnerAdapter = CustomArrayAdapter(requireContext(), R.layout.spinner_item, 0, entries)

         dateSpinner?.adapter = dateSpinnerAdapter
         // A null or blank date selects "always show" (1); any other date selects "show on date"
         // (0).
         if(note.date == null || note.date.isNullOrBlank()) {
             dateSpinner?.setSelection(1)
         } else {
             dateSpinner?.setSelection(0)
         }
         dateSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
             override fun onNothingSelected(parent: AdapterView<*>) {}

             override fun onItemSelected(
                 parent: AdapterView<*>,
                 view: View,
                 position: Int,
                 p3: Long
             ) {
                 when(position) {
                     0 -> {
                         // Show the note only on the current date
                         val currentDate = Preferences.images().getCurrentDate()
                         // Writes straight into the note using the preference's current date
                         // rather than the note's earlier date, so the change applies even if the
                         // dialog is later closed without saving.
                         note.setDateString(currentDate)

                         val textView = view.findViewById(R.id.text1) as TextView
                         textView.typeface = semiBoldFont
                         textView.text = getString(R.string.scouting_note__show_on_date)
                     }

                     1 -> {
                         // Always show the note
                         note.setDateString(null)
                     }
                 }
             }

         }


        deleteButton = rootView.findViewById(R.id.note_dialog_delete_action) as ImageView
        deleteButton?.setOnClickListener {
            handleDeleteNoteClicked()
        }

        val deleteRedColor = ContextCompat.getColor(requireContext(), R.color.md_red_400)
        deleteButton?.setImageDrawable(IconicsDrawable(requireContext(), GoogleMaterial.Icon.gmd_delete)
            .actionBar()
            .color(colorRes(R.color.white))
            .backgroundColor(colorRes(R.color.md_red_400))
        )

        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Runs after all widgets exist, because any earlier setEditable call found null widget
        // fields and only stored the flag.
        setEditable(editable)

        // The keyboard is hidden only for existing notes; new notes leave it available for typing.
        if(!isNew) {
            val imm = getActivity()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(rootView.windowToken, 0)
        }

        return rootView
    }

    private fun handleDeleteNoteClicked() {
        activity?.let {
            // The negative button has no callback, so Cancel just closes the confirmation and
            // leaves the note in place.
            DialogHelper.showCustomDialog(
                activity!!,
                title = it.getString(R.string.scouting_note__delete_note),
                message = it.getString(R.string.scouting_note__delete_note_description),
                positiveButton = CustomDialogButtonItem(
                    title = it.getString(R.string.general__delete),
                    colorRes = ContextCompat.getColor(it, R.color.green),
                    callback = { handleConfirmDeleteNote() }
                ),
                negativeButton = CustomDialogButtonItem(
                    title = it.getString(R.string.general__cancel),
                    colorRes = ContextCompat.getColor(it, R.color.red)
                )
            )
        }
    }

    private fun handleConfirmDeleteNote() {
        val api = FieldSenseApplication.instance.kanisaService
        // The request runs on a new thread and its result is delivered on the main thread. On
        // success it notifies onDelete, dismisses, and closes the response in finally even if the
        // callback throws. On failure it only logs, and the dialog stays open.
        api.deleteNote(note.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe({
                try {
                    callback?.onDelete(note)
                    dismiss()
                } finally {
                    it?.close()
                }
            }) {
                Timber.e("Failed to delete note")
            }
    }

    fun setNote(note: Note) {
        this.note = note
    }

    fun setCallbackListener(callbackListener: CallbackListener) {
        this.callback = callbackListener
    }

    /**
     * Before onCreateView the widget fields are null, so only editable and isCancelable change;
     * onCreateView applies the rest later.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        // While editing, back presses and outside taps don't close the dialog, so the user must
        // leave through save or the clear button.
        isCancelable = !editable
        descriptionEditText?.isEnabled = editable
        noteTypeSpinner?.apply {
            isEnabled = editable
            // Clearing the background removes the spinner's normal look in read-only mode;
            // originalSpinnerBg brings it back.
            background = if (editable) originalSpinnerBg else null
        }

        saveButton?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (editable)
                    R.color.md_green_500
                else
                    R.color.primary_dark
            )
        )

        editButton?.setImageDrawable(
            IconicsDrawable(
                requireContext(),
                if (editable)
                    GoogleMaterial.Icon.gmd_clear
                else
                    GoogleMaterial.Icon.gmd_edit
            )
                .actionBar()
                .color(colorRes(R.color.white))
        )

        dateSpinner?.apply {
            isEnabled = editable
            background = if(editable) originalSpinnerBg else null
        }

        // Shown only while editing a note whose href is non-null and non-empty.
        discardThumbnailButton?.visibility =
            if (editable && note.href != null && note.href!!.isNotEmpty())
                View.VISIBLE
            else
                View.INVISIBLE

        // Delete is offered only while editing an existing note, never for a new one.
        deleteButton?.visibility = if(editable && !isNew) View.VISIBLE else View.INVISIBLE
    }

    fun setIsNew(isNew: Boolean) {
        this.isNew = isNew
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * onSave fires only from save in edit mode, onDismiss only when editing of a new note is
     * cancelled, and onDelete only after the server deletion succeeds.
     */
    interface CallbackListener {
        fun onSave(updatedNote: Note, bitmap: Bitmap?)
        fun onDismiss()
        fun onDelete(deletedNote: Note)
    }

    companion object {
        val TAG: String = NoteDetails::class.java.simpleName
    }
}
