/*
 * Lets the user apply a new treatment or edit an existing one for a field, with its date, time and
 * protection duration in days. onCreate reads the field plus either a treatment or a threat from
 * the intent, builds an EditTreatmentViewModel through a factory made from that data, and redraws
 * the date, time and duration views whenever the view model's selectedDate or duration changes.
 * setupUI and setupToolbar both read viewModel, so they run after it is assigned, and isEditMode
 * picks the button labels, title and delete item. The bottom button commits any pending duration
 * edit, may ask for confirmation, then saves; success returns a result and finishes, and failure
 * shows an error dialog.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.EditTreatmentViewModel
import java.util.Locale

class EditTreatmentActivity : BaseActivity() {

    /**
     * Assigned only in onCreate on a fresh start, and only when getIntentData finds a field and a
     * treatment or threat; every other method reads it.
     */
    internal lateinit var viewModel: EditTreatmentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_treatment)

        if (savedInstanceState == null) {
            // The Triple from getIntentData is passed to the factory, so the view model is built
            // from the field and whichever of treatment or threat is present.
            getIntentData()?.let {
                viewModel = ViewModelProviders.of(
                    this,
                    EditTreatmentActivityOnCreateInlinedLetLambda1(it, this)
                ).get(EditTreatmentViewModel::class.java)
            }

            // Observers are registered only when the view model was created above, and each
            // change, of date or duration, redraws all three values through updateUI.
            if (this::viewModel.isInitialized) {
                viewModel.selectedDate.observe(this, Observer {
                    updateUI()
                })

                viewModel.duration.observe(this, Observer {
                    updateUI()
                })
            }
        }

        setupUI()
        setupToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_analysis_right, menu)

        // The shared menu resource also holds an info item, which this screen hides.
        val infoButton = menu?.findItem(R.id.info_button)
        infoButton?.isVisible = false

        val deleteButton = menu?.findItem(R.id.delete_button)
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_delete_black)
        icon?.let {
            DrawableCompat.setTint(
                it,
                ContextCompat.getColor(this, R.color.red)
            )
            // The delete icon is tinted red before it is set on the item.
            deleteButton?.icon = it
        }

        deleteButton?.let {
            // Delete is offered only when an existing treatment is being edited.
            it.isVisible = viewModel.isEditMode()
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // Delete does not act at once; it opens a confirmation dialog first.
            R.id.delete_button -> deleteButtonPressed()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val supportActionBar = supportActionBar
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            // The up indicator is replaced with a close icon, and up presses reach onBackPressed
            // through onOptionsItemSelected.
            it.setHomeAsUpIndicator(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_close_black
                )
            )

            // The title joins two strings with a space, giving the edit string or the apply string
            // followed by the treatment title; these views are set only when an action bar exists.
            if (viewModel.isEditMode()) {
                findViewById<TextView>(R.id.title_textview).text =
                    String.format(
                        "%s %s",
                        getString(R.string.general__edit),
                        getString(R.string.treatment__title)
                    )
            } else {
                findViewById<TextView>(R.id.title_textview).text =
                    String.format(
                        "%s %s",
                        getString(R.string.general__apply),
                        getString(R.string.treatment__title)
                    )
            }

            findViewById<TextView>(R.id.subtitle_textview).text = viewModel.field.getFieldName()
        }
    }

    private fun setupUI() {
        findViewById<TextView>(R.id.title_textview).typeface = semiBoldFont
        findViewById<TextView>(R.id.subtitle_textview).typeface = regularFont
        findViewById<TextView>(R.id.content_textview).typeface = regularFont
        findViewById<TextView>(R.id.date_title_textview).typeface = regularFont
        findViewById<TextView>(R.id.date_textview).typeface = regularFont
        findViewById<TextView>(R.id.time_title_textview).typeface = regularFont
        findViewById<TextView>(R.id.time_textview).typeface = regularFont
        findViewById<TextView>(R.id.protection_textview).typeface = regularFont
        findViewById<TextView>(R.id.duration_title_textview).typeface = regularFont
        findViewById<EditText>(R.id.duration_edittext).typeface = regularFont
        findViewById<TextView>(R.id.days_textview).typeface = regularFont

        // The days label is lower-cased using the device's default locale.
        findViewById<TextView>(R.id.days_textview).text =
            getString(R.string.general__days).toLowerCase(Locale.getDefault())

        if (viewModel.isEditMode()) {
            // The text below the duration field is shown only when applying a new treatment.
            findViewById<TextView>(R.id.duration_bottom_textview).visibility = View.GONE
        }

        findViewById<EditText>(R.id.duration_edittext)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the Done action commits the duration; returning false leaves the action
                    // to the system's default handling as well.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        editTextResign()
                    }
                    return false
                }
            })

        // Taps on the date and time rows go to listeners built from this activity.
        findViewById<ConstraintLayout>(R.id.date_container_layout)
            .setOnClickListener(EditTreatmentActivitySetupUIClosure2(this))

        findViewById<ConstraintLayout>(R.id.time_container_layout)
            .setOnClickListener(EditTreatmentActivitySetupUIClosure3(this))

        findViewById<Button>(R.id.bottom_button).typeface = boldFont

        if (viewModel.isEditMode()) {
            findViewById<Button>(R.id.bottom_button).text = getString(R.string.general__save)
        } else {
            findViewById<Button>(R.id.bottom_button).text = getString(R.string.general__apply)
        }

        findViewById<Button>(R.id.bottom_button)
            .setOnClickListener {
                bottomButtonPressed()
            }

        // Fills the date, time and duration views once, since the observers fire only on later
        // changes.
        updateUI()
    }

    /**
     * Hides the keyboard, pushes the typed duration into the view model, and clears the field's
     * focus; it is called from the Done key and from the bottom button.
     */
    fun editTextResign() {
        val view = this.currentFocus
        view?.let {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }

        // The text is parsed as an Int; the view model's duration observer then calls updateUI,
        // which rewrites the field with its formatted value.
        val duration = findViewById<EditText>(R.id.duration_edittext).text.toString().toInt()
        viewModel.setDuration(duration)

        // Lose focus of edit text to perform data refresh
        findViewById<EditText>(R.id.duration_edittext).isFocusableInTouchMode = false
        // Turning focusability off drops focus from the field, and turning it back on lets the
        // user tap into it again.
        findViewById<EditText>(R.id.duration_edittext).isFocusable = false

        findViewById<EditText>(R.id.duration_edittext).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.duration_edittext).isFocusable = true
    }

    private fun updateUI() {
        findViewById<TextView>(R.id.date_textview).text = viewModel.getSelectedDateString()
        findViewById<TextView>(R.id.time_textview).text = viewModel.getSelectedTimeString()
        // setText replaces whatever the user has typed, so the duration is always shown as the
        // view model formats it.
        findViewById<EditText>(R.id.duration_edittext).setText(viewModel.getDurationString())
    }

    fun updatePreviousActivity() {
        // Result code 1002 with an empty intent is returned to the caller before this screen
        // closes.
        this.setResult(1002, Intent())
        this.finish()
    }

    /**
     * Returns null when the intent has no field id, keeping the default of -1, or when no field in
     * FieldStore has that id. A treatment extra wins over a threat extra: with both present the
     * result is (field, treatment, null). With neither present, the result is also null.
     */
    fun getIntentData(): Triple<Field, Treatment?, Threat?>? {
        val fieldId = intent.getLongExtra("FIELD_ID_INTENT_KEY", -1)
        if (fieldId == -1L) {
            return null
        }

        val fieldStore = FieldStore.instance
        val field = fieldStore.fields.firstOrNull { it.fieldId == fieldId }

        field?.let {
            val treatment =
                intent.getSerializableExtra("TREATMENT_INTENT_KEY") as? Treatment
            treatment?.let {
                return Triple(field, treatment, null)
            }

            val threat =
                intent.getSerializableExtra("THREAT_INTENT_KEY") as? Threat
            threat?.let {
                return Triple(field, null, threat)
            }
        }

        return null
    }

    private fun bottomButtonPressed() {
        val duration = findViewById<EditText>(R.id.duration_edittext)
        // While the duration field holds focus, a press only commits the typed value; a second
        // press is needed to save.
        if (currentFocus == duration) {
            editTextResign()
        } else {
            // Show alert if necessary
            if (viewModel.shouldShowTreatmentActivationAlert()) {
                // When the view model asks for it, save runs only from the confirm button; cancel
                // has no callback and just closes the dialog.
                DialogHelper.showCustomDialog(
                    activity = this, title = getString(R.string.treatment__protection_activation_confirmation_title),
                    message = getString(R.string.treatment__protection_activation_confirmation_content),
                    positiveButton = CustomDialogButtonItem(
                        title = getString(R.string.general__confirm),
                        colorRes = ContextCompat.getColor(
                            this,
                            R.color.primary
                        ),
                        callback = {
                            this.save()
                        }),
                    negativeButton = CustomDialogButtonItem(
                        title = getString(R.string.general__cancel),
                        colorRes = ContextCompat.getColor(this, R.color.gray)
                    )
                )
            } else {
                this.save()
            }
        }
    }

    private fun save() {
        // The save callback's first argument is ignored, and only the error decides the outcome.
        viewModel.save { _, error ->
            error?.let {
                // An error whose message is exactly NO_INTERNET gets the network dialog; any other
                // error shows its localized message.
                if (error.message == "NO_INTERNET") {
                    this.showErrorDialog(
                        title = getString(R.string.error_network__no_internet_connection_title),
                        message = getString(R.string.error_network__no_internet_connection_message)
                    )
                } else {
                    this.showErrorDialog(
                        title = getString(R.string.error__error),
                        message = error.localizedMessage
                    )
                }
            } ?: this.updatePreviousActivity()
        }
    }

    private fun deleteButtonPressed() {
        // The yes button's callback is built from this activity, and no has no callback, so
        // choosing it changes nothing.
        DialogHelper.showCustomDialog(
            activity = this, title = getString(R.string.general__delete),
            message = getString(R.string.treatment__delete_confirmation),
            positiveButton = CustomDialogButtonItem(
                title = getString(R.string.general__yes),
                colorRes = ContextCompat.getColor(
                    this,
                    R.color.red
                ),
                callback = EditTreatmentActivityDeleteButtonPressedClosure(this)),
            negativeButton = CustomDialogButtonItem(
                title = getString(R.string.general__no),
                colorRes = ContextCompat.getColor(this, R.color.gray)
            )
        )
    }

    fun showErrorDialog(title: String, message: String?) {
        // Posting through runOnUiThread shows the dialog on the main thread whichever thread the
        // save callback calls from.
        this.runOnUiThread(/* runnable = */ object : Runnable {
            override fun run() {
                DialogHelper.showCustomDialog(
                    activity = this@EditTreatmentActivity, title = title, message = message,
                    positiveButton = CustomDialogButtonItem(
                        title = getString(R.string.general__ok),
                        colorRes = ContextCompat.getColor(
                            this@EditTreatmentActivity,
                            R.color.black
                        )
                    )
                )
            }
        })
    }

}
