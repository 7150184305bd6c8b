/*
 * Eight single-character fields form a serial code. Fields 1, 2, 5 and 6 accept only letters from
 * ACDFHLRU, and fields 3, 4, 7 and 8 accept only digits from 12346789. The view is the text
 * watcher and focus listener for every field. Focusing a field clears it and records it in
 * focusedEditText. Typing a character moves focus to the next empty field, or hides the keyboard
 * after the last one. Each change reports getSerial() to the listener.
 */
package com.ralderio.fieldsense.view.views

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.get
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.KeyboardManager
import com.ralderio.fieldsense.utils.KeyboardStatus
import com.ralderio.fieldsense.view.utils.boldFont
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.serial_view.view.*

class SerialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) :
    LinearLayout(context, attrs, defStyle, defStyleRes), TextWatcher, View.OnFocusChangeListener {
    init {
        LayoutInflater.from(context).inflate(R.layout.serial_view, this, true)
        orientation = LinearLayout.HORIZONTAL

        first_edittext.typeface = boldFont
        second_edittext.typeface = boldFont
        third_edittext.typeface = boldFont
        fourth_edittext.typeface = boldFont
        fifth_edittext.typeface = boldFont
        sixth_edittext.typeface = boldFont
        seventh_edittext.typeface = boldFont
        eighth_edittext.typeface = boldFont

        // Setup order follows the pattern letter, letter, digit, digit, letter, letter, digit,
        // digit. Each setup also registers this view as the field's watcher and focus listener.
        setupAlphaNumericEditText(first_edittext)
        setupAlphaNumericEditText(second_edittext)
        setupNumericEditText(third_edittext)
        setupNumericEditText(fourth_edittext)
        setupAlphaNumericEditText(fifth_edittext)
        setupAlphaNumericEditText(sixth_edittext)
        setupNumericEditText(seventh_edittext)
        setupNumericEditText(eighth_edittext)

        (context as? Activity)?.let {
            // Subscribed only when the context is an Activity. When the keyboard reports CLOSED,
            // focus moves to focusable_layout so no field keeps it, and a later tap on a field
            // gains focus again and clears that field.
            KeyboardManager(it)
                .status()
                .subscribe(Consumer {
                    if (it == KeyboardStatus.CLOSED) {
                        findViewById<ConstraintLayout>(R.id.focusable_layout).requestFocus()
                    }
                })
        }
    }

    // Receives the whole serial after each text change that happens while a field is recorded as
    // focused.
    var listener: SerialViewCallbacks? = null

    // Shared by all eight fields, so it relies on focusedEditText rather than s to know the
    // position. Nothing happens until a field has been focused once.
    override fun afterTextChanged(s: Editable?) {
        focusedEditText?.let {
            // One character means the field is complete. An empty field, as after the clear in
            // onFocusChange, skips the move and only notifies the listener.
            if (s.toString().length == 1) {
                val editText = nextEditText(it)
                if (editText != null) {
                    editText.requestFocus()
                } else {
                    // No empty field follows, so focus leaves the fields and the soft keyboard is
                    // hidden.
                    findViewById<ConstraintLayout>(R.id.focusable_layout).requestFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(windowToken, 0)
                }
            }
            listener?.serialChanged(getSerial())
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            when (v) {
                is EditText -> {
                    // Clearing triggers afterTextChanged while focusedEditText still points at the
                    // previous field, if any. The text there is empty, so only the listener fires.
                    v.text.clear()
                    focusedEditText = v
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    // The field that last gained focus. It is written by onFocusChange and read by
    // afterTextChanged to find where to move next.
    var focusedEditText: EditText? = null

    // The anchors make the pattern match exactly one character from the set.
    private fun isValidAlphabetic(input: String): Boolean {
        val pattern = "^[ACDFHLRU]$"
        val regex = Regex(pattern)
        return regex.matches(input)
    }

    private fun isValidNumeric(input: String): Boolean {
        val pattern = "^[12346789]$"
        val regex = Regex(pattern)
        return regex.matches(input)
    }

    // Concatenates the fields in order, with a space for each empty field. For example, A, C, 1,
    // 2, empty, H, 3, 4 gives "AC12 H34".
    fun getSerial(): String {
        var serial = getCharacter(first_edittext)
        serial += getCharacter(second_edittext)
        serial += getCharacter(third_edittext)
        serial += getCharacter(fourth_edittext)
        serial += getCharacter(fifth_edittext)
        serial += getCharacter(sixth_edittext)
        serial += getCharacter(seventh_edittext)
        serial += getCharacter(eighth_edittext)

        return serial
    }

    private fun getCharacter(editText: EditText): String {
        return if (editText.text.length == 0) {
            " "
        } else {
            editText.text.toString()
        }
    }

    private fun setupAlphaNumericEditText(editText: EditText) {
        // AllCaps runs first, so the custom filter sees uppercase. It keeps only the last inserted
        // character if it is valid and drops it otherwise, so pasting "xa" becomes "A". An empty
        // source, as on deletion, yields null, which leaves the change as typed.
        editText.filters = arrayOf(
            InputFilter.AllCaps(),
            InputFilter { source, start, end, dest, dstart, dend ->
                val sanitisedSource = source.lastOrNull()?.let {
                    if (isValidAlphabetic(it.toString().toUpperCase())) {
                        it.toString()
                    } else {
                        ""
                    }
                }
                sanitisedSource
            }
        )
        editText.addTextChangedListener(this)
        editText.onFocusChangeListener = this
    }

    private fun setupNumericEditText(editText: EditText) {
        // Same filtering as the letter fields, but checked against the digit set.
        editText.filters = arrayOf(
            InputFilter.AllCaps(),
            InputFilter { source, start, end, dest, dstart, dend ->
                val sanitisedSource = source.lastOrNull()?.let {
                    if (isValidNumeric(it.toString().toUpperCase())) {
                        it.toString()
                    } else {
                        ""
                    }
                }
                sanitisedSource
            }
        )
        editText.addTextChangedListener(this)
        editText.onFocusChangeListener = this
    }

    // Returns the first empty field after the given one, walking the card-wrapped fields in layout order.
    private fun nextEditText(editText: EditText?): EditText? {
        // With null the search starts from the first field; otherwise it starts only after the
        // given field is reached.
        var startSearch = (editText == null)

        // Expects serial_view's first child to be a ConstraintLayout of ConstraintLayout rows,
        // each with a CardView first that holds the EditText first. Other children are skipped.
        findViewById<SerialView>(R.id.serial_view).getChildAt(0)?.let {
            if (it is ConstraintLayout) {
                it.children.forEach {
                    if (it is ConstraintLayout) {
                        (it[0] as? CardView)?.let {
                            (it[0] as? EditText)?.let {
                                if (it == editText) {
                                    startSearch = true
                                } else if (startSearch && it.text.length == 0) {
                                    // forEach is inline, so this returns from nextEditText itself.
                                    // If field 3 is given, field 4 is filled and field 5 is empty,
                                    // then field 5 is returned. Empty fields before the given one
                                    // are never chosen.
                                    return it
                                }
                            }
                        }
                    }
                }
            }
        }

        // Also reached when serial_view or its expected nesting is absent.
        return null
    }
}
