/*
 * Collects an eight-character serial through a row of eight single-character fields and tells the
 * host activity whether the combined value is well formed. onCreateView styles the text, prepares
 * the error and success views and builds the fields. Each field sends its editor, text, key and
 * focus events back to this fragment. onFocusChange keeps focusedView current, and onTextChanged
 * and onKey use it to find the field being edited and to move focus right after typing or left on
 * delete. Each change joins all fields with buildString, checks the result with validateTotalInput
 * and sends both to onReadyForRegistration.
 */
package com.ralderio.fieldsense.view.fragments.weather.onboarding

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class WORegistrationFragment : Fragment(), TextView.OnEditorActionListener, TextWatcher,
    View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Count of fields created and read back by buildString. validateTotalInput's pattern also
     * requires exactly eight characters, and the letter positions 0, 1, 4 and 5 are fixed in two
     * other methods, so all of these must change together.
     */
    private val numberOfInputs = 8

    private var listener: WORegistrationFragmentCallbacks? = null

    private var inputs: LinearLayout? = null
    private var inputsWrapper: CardView? = null
    private var errorView: TextView? = null
    private var errorIcon: ImageView? = null
    private var successView: TextView? = null

    /**
     * Field that last reported gaining focus, cleared when any field reports losing focus;
     * onTextChanged and onKey use it to tell which of the shared-listener fields is active.
     */
    private var focusedView: View? = null

    private var completed: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the callbacks, otherwise attaching fails at once.
        if (context is WORegistrationFragmentCallbacks) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement WORegistrationFragmentCallbacks"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On becoming the visible page, labels the host's action with the register string and
        // resends the current validity so the host matches what the fields already hold.
        if (isVisibleToUser) {
            listener?.onFragmentVisible(
                this,
                completed,
                getString(R.string.general__register)
            )

            listener?.onReadyForRegistration(validateTotalInput(buildString()), buildString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.wo_registration_fragment_layout, container, false)

        view.findViewById<TextView>(R.id.wizard_registration_step_title).typeface = boldFont

        view.findViewById<TextView>(R.id.wizard_registration_step_content4).typeface = semiBoldFont

        view.findViewById<TextView>(R.id.wizard_registration_step_error_help).typeface = regularFont

        view.findViewById<TextView>(R.id.wizard_registration_step_valid_format).typeface =
            regularFont

        view.findViewById<TextView>(R.id.wizard_registration_step_content).typeface = regularFont

        // prepareErrorView ends by clearing the message, so the page starts with no text and a
        // hidden warning icon.
        prepareErrorView(view)

        prepareSuccessView(view)

        prepareInputs(view, inflater)

        return view
    }

    private fun prepareErrorView(rootView: View) {
        errorView = rootView.findViewById(R.id.wizard_registration_step_error_help)
        errorIcon = rootView.findViewById(R.id.wizard_registration_step_warning)

        clearErrorMessage()
    }

    private fun prepareSuccessView(rootView: View) {
        successView = rootView.findViewById(R.id.wizard_registration_step_valid_format)
        successView?.visibility = View.INVISIBLE
    }

    private fun prepareInputs(rootView: View, inflater: LayoutInflater) {

        // If the layout has no form container, no fields are built and inputs stays null.
        rootView.findViewById<LinearLayout>(R.id.wizard_registration_form)?.let { inputs ->
            this@WORegistrationFragment.inputs = inputs
            inputsWrapper = rootView.findViewById(R.id.wizard_registration_form_wrapper)
            // Empties the container first so it holds exactly the eight fields built below, in
            // index order.
            this@WORegistrationFragment.inputs?.removeAllViews()

            for (index in 0 until numberOfInputs) {
                val inputField = inflater.inflate(
                    R.layout.single_input_edit_text,
                    this@WORegistrationFragment.inputs,
                    false
                ) as EditText

                inputField.apply {
                    typeface = semiBoldFont
                    setOnEditorActionListener(this@WORegistrationFragment)
                    addTextChangedListener(this@WORegistrationFragment)
                    setOnKeyListener(this@WORegistrationFragment)
                    onFocusChangeListener = this@WORegistrationFragment
                }

                this@WORegistrationFragment.inputs?.addView(inputField)

                // Chooses the keyboard type by position, letters for 0, 1, 4 and 5 and numbers for
                // the rest, matching the rules in isSingleInputValid2.
                inputField.inputType = getInputTypeForIndex(index)
            }

            // Chain focus navigation between neighbouring input fields
            this@WORegistrationFragment.inputs?.run {
                // Stops at childCount - 1 so every field but the last gets a right/down neighbour
                // and every field but the first a left/up neighbour.
                for (index in 0 until childCount - 1) {
                    val currentView = getChildAt(index)
                    val nextView = getChildAt(index + 1)

                    currentView.nextFocusRightId = nextView.id
                    currentView.nextFocusDownId = nextView.id

                    nextView.nextFocusLeftId = currentView.id
                    nextView.nextFocusUpId = currentView.id

                }

            }

        }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        focusedView = if (hasFocus) {
            view
        } else {
            null
        }
    }

    override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // Acts only on key-down so one press is not handled twice.
        if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    // On delete, moves focus to the field on the left and reports the serial as it
                    // stands now.
                    val prevView = focusedView?.focusSearch(View.FOCUS_LEFT) as? TextView
                    prevView?.requestFocus()

                    val serialInput = buildString()
                    listener?.onReadyForRegistration(
                        validateTotalInput(serialInput),
                        serialInput
                    )
                }
            }
        }

        // Returning false leaves the event unconsumed, so the field's normal key handling still
        // runs.
        return false
    }

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Consumes every editor action, so the keyboard's action key has no default effect.
        return true
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * charSequence is the whole text of the edited field; the field's position comes from
     * focusedView. Example: typing "a" into empty field 0 passes the letter rule, gets replaced by
     * "A" and returns; that setText runs this method again, which clears any error, moves focus to
     * field 1 and reports.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        val input = focusedView as? AppCompatEditText
        inputs?.run {
            val index = indexOfChild(input)
            // A field with one bad character, or with more than one character, is shown in red
            // with an error, and nothing is reported for that change.
            if (charSequence.isNotEmpty()) {
                val isFormatValid =
                    (isSingleInputValid2(index, charSequence.toString()))
                if (!isFormatValid) {
                    input?.setTextColor(
                        ContextCompat.getColor(
                            this@WORegistrationFragment.context!!,
                            R.color.md_red_800
                        )
                    )
                    setErrorMessage(R.string.weather_add__registration_invalid_character)
                    return
                }
            }

            val sb = charSequence.toString()
            val sbCapitalized = sb.toUpperCase()
            // setText calls this method again with the uppercased text, so this pass stops and the
            // second pass does the rest.
            if (sb != sbCapitalized) {
                (focusedView as? EditText)?.setText(sbCapitalized)
                return
            } else {
                input?.setTextColor(ContextCompat.getColor(this@WORegistrationFragment.context!!, R.color.md_black_1000))
                clearErrorMessage()
            }

            val serialInput = buildString()

            // Advances only when characters were added or replaced: typing into an empty field
            // gives before 0 and count 1, while deleting gives before 1 and count 0 and keeps
            // focus.
            if (count >= before) {
                var nextView =
                    focusedView?.focusSearch(View.FOCUS_RIGHT) as? EditText
                if (nextView?.id == null && serialInput.length != numberOfInputs) {
                    nextView = null
                }
                nextView?.requestFocus()
            }

            val formatIsValid = validateTotalInput(serialInput)

            // A complete valid serial hides the keyboard and shows the success text; anything else
            // hides the success text.
            if (formatIsValid) {
                hideKeyboard()
                showFormatValid()
            } else {
                hideFormatValid()
            }

            listener?.onReadyForRegistration(formatIsValid, serialInput)

        }

    }

    override fun afterTextChanged(editable: Editable?) {
    }

    /**
     * Hides the soft keyboard for the activity's window, using the decor view's window token.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(activity?.window?.decorView, 0)
        imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    /**
     * Joins the fields' text in order, for example "AB12CD34".
     */
    private fun buildString(): String {
        val sb = StringBuilder()
        for (index in 0 until numberOfInputs) {
            val childInput = (inputs?.getChildAt(index) as? EditText)
            sb.append(childInput?.text.toString())
        }

        return sb.toString()
    }

    fun clearErrorMessage() {
        errorView?.text = ""
        errorIcon?.visibility = View.INVISIBLE
    }

    fun setErrorMessage(@StringRes resId: Int) {
        // Hides the success text first so it and the error never show together.
        hideFormatValid()

        errorView?.text = getString(resId)
        errorIcon?.visibility = View.VISIBLE
    }

    private fun showFormatValid() {
        successView?.visibility = View.VISIBLE
    }

    private fun hideFormatValid() {
        successView?.visibility = View.INVISIBLE
    }

    /**
     * Each field must hold exactly one character. Letters are accepted in either case because
     * onTextChanged uppercases them afterwards, and digits run from 1 to 9, so "0" is rejected.
     */
    private fun isSingleInputValid2(index: Int, input: String): Boolean {

        val regex = when (index) {
            0, 1, 4, 5 -> "^[ACDFHLRUSacdfhlrus]$"
            else -> "^[123456789]$"
        }

        return regex.toRegex().matches(input)
    }

    private fun validateTotalInput(input: String): Boolean {
        // Two groups of two uppercase letters followed by two digits. "AC12DF34" passes, while
        // "ac12df34", "AC10DF34" and a seven-character value fail.
        val regex = "^([ACDFHLRUS]{2}[1-9]{2}){2}$"

        return regex.toRegex().matches(input)
    }

    private fun getInputTypeForIndex(index: Int): Int {
        return when (index) {
            0, 1, 4, 5 -> InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            else -> InputType.TYPE_CLASS_NUMBER
        }
    }

    /**
     * Besides page visibility, the host receives the readiness flag and the joined serial on every
     * change.
     */
    interface WORegistrationFragmentCallbacks : IViewPagerFragmentVisiblityListener {
        fun onReadyForRegistration(isReady: Boolean, serialInput: String)
    }

    companion object {
        fun newInstance(): WORegistrationFragment {
            return WORegistrationFragment()
        }
    }
}
