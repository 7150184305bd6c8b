/*
 * Screen for adding or editing one season of a field, where the user picks a crop type and a
 * sowing date. The season, the field, a new-season flag and a save-on-exit flag come in as intent
 * extras. onCreate builds a FieldSeasonViewModel from them; setupUI then wires the widgets, and
 * observe redraws the views whenever the view model's LiveData changes. Leaving the screen either
 * saves and opens the field overview, or hands the updated field back to the edit screen without
 * saving.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.adapters.CropTypeAdapter
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.FieldSeasonViewModel
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_season.*
import timber.log.Timber
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Implements OnDateSetListener so the activity itself can be passed to the DatePickerDialog as its
 * callback.
 */
class FieldSeasonActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {
    companion object {
        const val SEASON_INTENT = "SEASON_INTENT"
        const val SEASON_NEW_INTENT = "SEASON_NEW_INTENT"
        /**
         * When true, the save button persists the season and exits to the overview; when false, it
         * returns the updated field to the edit screen unsaved.
         */
        const val SAVE_ON_EXIT = "SAVE_ON_EXIT"
    }

    /**
     * Only assigned in onCreate when both the season and field extras are present, yet read
     * unconditionally afterwards, so both extras are a precondition for opening this screen.
     */
    lateinit var viewModel: FieldSeasonViewModel

    /**
     * Read from the intent on every access rather than cached, and null when the extra is missing
     * or not a Field.
     */
    private val field: Field?
        get() = intent.getSerializableExtra("FIELD_INTENT") as? Field

    private val season: Season?
        get() = intent.getSerializableExtra(SEASON_INTENT) as? Season

    /**
     * Short, locale-dependent date style.
     */
    private val dateFormatter = DateTimeFormat.shortDate()

    private var saveOnExit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_season)

        setSupportActionBar(toolbar)

        saveOnExit = intent.getBooleanExtra(SAVE_ON_EXIT, false)

        // The nested lets build the view model only when both extras resolve, and the factory
        // passes in season, field and the new flag.
        season?.let { s ->
            field?.let { f ->
                viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                    override fun <T : ViewModel?> create(aClass: Class<T>): T {
                        // Unchecked cast; this factory is only asked for FieldSeasonViewModel.
                        return FieldSeasonViewModel(s, f, intent.getBooleanExtra(SEASON_NEW_INTENT, false))as T
                    }
                })[FieldSeasonViewModel::class.java]
            }
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
            setDisplayShowTitleEnabled(false)

            title_textview.typeface = semiBoldFont
            // The new flag from the view model chooses between the add and edit titles.
            if (viewModel.new) {
                title_textview.text = getString(R.string.season_add__title)
            } else {
                title_textview.text = getString(R.string.season_edit__title)
            }
        }

        setupUI()
        observe()
    }

    /**
     * Does not call super; navigation is done explicitly. With saveOnExit, the field is reloaded
     * from FieldStore by id so the overview shows stored data, and if no field is found nothing
     * happens. Otherwise the original field extra goes back to the edit screen, dropping unsaved
     * changes.
     */
    override fun onBackPressed() {
        if (saveOnExit) {
            FieldStore.instance.getFieldById(viewModel.field.fieldId)?.let {
                goToOverview(it)
            }
        } else {
            field?.let { goToEdit(it) }
        }
    }

    private fun formatDate(date: DateTime?): String {
        // A null date shows the localized "none" text.
        return date?.let { dateFormatter.print(it) } ?: getString(R.string.general__none)
    }

    private fun setupUI() {
        crops_title_textview.typeface = regularFont
        sowing_title_textview.typeface = regularFont
        sowing_textview.typeface = regularFont
        sowing_textview.text = formatDate(viewModel.sowingDate.value)

        sowing_layout.setOnClickListener {
            // The picker opens on the view model's current sowing calendar and cannot go past
            // maxSowingCalendar.
            val calendar = viewModel.sowingCalendar
            val dpd = DatePickerDialog.newInstance(this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            dpd.maxDate = viewModel.maxSowingCalendar
            dpd.show(supportFragmentManager, "Datepickerdialog")
        }

        val adapter = CropTypeAdapter(this, viewModel.items)

        crops_spinner.dropDownVerticalOffset = 60
        crops_spinner.adapter = adapter
        // Restores the view model's crop position without animation before the selection listener
        // is attached.
        crops_spinner.setSelection(viewModel.selectedPosition, false)
        // Hides the soft keyboard when the spinner takes focus.
        crops_spinner.onFocusChangeListener = (object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
                }
            }
        })

        crops_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position indexes into viewModel.items, the same list the adapter shows.
                viewModel.setSelectedCropType(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        cancel_button.typeface = boldFont
        cancel_button.setOnClickListener {
            onBackPressed()
        }

        save_button.typeface = boldFont
        if (saveOnExit) {
            save_button.text = getString(R.string.general__save)
            save_button.setOnClickListener {
                // Saving runs on the io scheduler and the result is handled on the main thread; on
                // success the overview opens with the updated field, while errors are only logged
                // and the user stays here.
                viewModel.save().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action { goToOverview(viewModel.getUpdatedField()) }, Consumer<Throwable?> { error ->
                        Timber.e(error)
                    } )
            }
        } else {
            save_button.text = getString(R.string.general__ok)
            save_button.setOnClickListener {
                // No persistence on this path; the updated field travels back in the intent.
                goToEdit(viewModel.getUpdatedField())
            }
        }
    }

    /**
     * finish() removes this screen from the back stack after the next one starts.
     */
    internal fun goToOverview(field: Field) {
        val intent = Intent(this, FieldOverviewActivity::class.java)
        intent.putExtra("FIELD_INTENT", field)
        startActivity(intent)
        finish()
    }

    private fun goToEdit(field: Field) {
        val intent = Intent(this, FieldEditActivity::class.java)
        intent.putExtra("FIELD_INTENT", field)
        startActivity(intent)
        finish()
    }

    /**
     * Choosing NONE disables the sowing picker and shows "none"; the spinner is re-synced to the
     * view model's position.
     */
    private fun updateViewsByCropType(cropType : CropType) {
        sowing_layout.isEnabled = cropType != CropType.NONE
        crops_spinner.setSelection(viewModel.selectedPosition, false)

        if (cropType == CropType.NONE) {
            sowing_textview.text = formatDate(null)
        }
    }

    private fun updateSaveButtonSate() {
        // Example: crop NONE with no date is valid; a crop chosen with no date is invalid, so save
        // is disabled and greyed and the sowing labels turn red.
        val sowingSet = viewModel.sowingDate.value != null
        val cropSelected = viewModel.getSelectedCropType().value != CropType.NONE
        // a sowing date is only required once a crop has been chosen
        val validData = sowingSet || !cropSelected

        val saveButtonBackgroundColor = if(validData) R.color.white else R.color.md_grey_500
        val saveButtonTextColor = if(validData) R.color.md_blue_A700 else R.color.white

        val invalidDataBackgroundColor = if(validData) R.color.black else R.color.md_red_A700

        save_button.isEnabled = validData
        save_button.setBackgroundColor(ContextCompat.getColor(this, saveButtonBackgroundColor))
        save_button.setTextColor(ContextCompat.getColor(this, saveButtonTextColor))
        sowing_title_textview.setTextColor(ContextCompat.getColor(this, invalidDataBackgroundColor))
        sowing_textview.setTextColor(ContextCompat.getColor(this, invalidDataBackgroundColor))
        // A non-null error puts the view in its error state, and null clears it.
        sowing_textview.error = if(validData) null else ""
        sowing_layout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, invalidDataBackgroundColor))
    }

    /**
     * Both observers re-run validation because validity depends on both the date and the crop.
     */
    private fun observe() {
        viewModel.sowingDate.observe(this, Observer{ sowingDate ->
            sowing_textview.text = formatDate(sowingDate)
            updateSaveButtonSate()
        })

        viewModel.getSelectedCropType().observe(this, Observer{ selectedCropType ->
            updateViewsByCropType(selectedCropType)
            updateSaveButtonSate()
        })
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Calendar.getInstance carries the current time of day, and set only replaces the date.
        // monthOfYear is zero-based, as Calendar expects.
        val calendarDate = Calendar.getInstance()
        calendarDate.set(year, monthOfYear, dayOfMonth)
        viewModel.setSelectedSowingDate(DateTime(calendarDate))
    }
}
