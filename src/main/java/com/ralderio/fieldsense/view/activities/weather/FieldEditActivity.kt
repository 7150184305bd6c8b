/*
 * Lets the user edit a field's name and weather station device and see its seasons. The edits are
 * held in a FieldEditViewModel built from the Field passed in the FIELD_INTENT extra. onCreate
 * must create the view model before setupUI, because setupUI reads it for every binding. Text and
 * spinner changes flow into the view model, and LiveData observers push its values back into the
 * views. Save runs the view model's save on an IO thread and then opens FieldOverviewActivity with
 * the updated field, while cancel and back reload the stored field and open the overview with
 * that.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.adapters.FieldSeasonsListener
import com.ralderio.fieldsense.view.adapters.FieldSeasonsRecyclerViewAdapter
import com.ralderio.fieldsense.view.adapters.WeatherStationAdapter
import com.ralderio.fieldsense.view.extras.WrappedLinearLayoutManager
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.FieldEditViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * Acts as the listener for the season grid, so clicks on season cards arrive in onViewClicked.
 */
class FieldEditActivity : BaseActivity(), FieldSeasonsListener
{
    // Set only in onCreate when the intent carries a Field, and read by every later method.
    lateinit var viewModel: FieldEditViewModel

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_field_edit)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        (intent.getSerializableExtra("FIELD_INTENT") as? Field)?.let { field ->
            viewModel = createViewModel(field)
        }

        // The toolbar shows no title, home or up button of its own, and the layout's title text
        // view gets the semibold font instead.
        this.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
            setDisplayShowTitleEnabled(false)
            val titleTextView = findViewById<TextView>(R.id.title_textview)
            titleTextView?.typeface = semiBoldFont
        }

        // Runs after the view model is created, because every binding in setupUI reads viewModel.
        setupUI()
    }

    // A custom factory is needed because FieldEditViewModel takes the activity and the field as
    // constructor arguments. ViewModelProviders returns the instance already stored for this
    // activity when there is one, so the factory only runs when none is stored.
    private fun createViewModel(field: Field): FieldEditViewModel {
        val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return FieldEditViewModel(this@FieldEditActivity, field) as T
            }
        }

        return ViewModelProviders.of(this, viewModelFactory).get(FieldEditViewModel::class.java)
    }

    private fun setupUI() {
        findViewById<TextView>(R.id.name_title_textview)?.apply {
            typeface = regularFont
        }

        findViewById<EditText>(R.id.name_edittext)?.apply {
            typeface = regularFont
        }

        findViewById<TextView>(R.id.device_title_textview)?.apply {
            typeface = regularFont
        }

        // Hides the soft keyboard once the name box loses focus, for example when save moves focus
        // to the content layout.
        findViewById<EditText>(R.id.name_edittext)?.apply {
            onFocusChangeListener = object : View.OnFocusChangeListener
            {
                override fun onFocusChange(v: View, hasFocus: Boolean)
                {
                    if (!hasFocus)
                    {
                        val inputMethodManager = this@FieldEditActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                    }
                }
            }
        }

        // The view model's name is written into the box only when it differs. This stops the text
        // watcher below from calling setName again with the same value, and stops setText from
        // moving the cursor on each keystroke.
        viewModel.getFieldName().observe(this, Observer {
            findViewById<EditText>(R.id.name_edittext)?.let { editText -> if (editText.text.toString() != it) editText.setText(it) }
        })

        findViewById<EditText>(R.id.name_edittext)?.apply {
            addTextChangedListener(object : TextWatcher
            {
                override fun afterTextChanged(s: Editable?)
                {
                    // Every edit is forwarded to the view model, including one made by setText
                    // from the observer above.
                    viewModel.setName(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
        }

        // Keeps the spinner in step with the view model's selected device, and false turns off the
        // selection animation.
        viewModel.getSelectedDevice().observe(this, Observer {
            findViewById<Spinner>(R.id.device_spinner)?.setSelection(viewModel.getSelectedPosition(), false)
        })

        findViewById<Spinner>(R.id.device_spinner)?.apply {
            // Drops the dropdown 60 pixels below the spinner's top edge.
            val dropdownOffset = 60
            dropDownVerticalOffset = dropdownOffset

            // The adapter lists the view model's items, and the value from getSelectedPosition is
            // used as a position in this adapter.
            adapter = WeatherStationAdapter(this@FieldEditActivity, viewModel.items)

            setSelection(viewModel.getSelectedPosition(), false)

            onFocusChangeListener = object : View.OnFocusChangeListener
            {
                override fun onFocusChange(v: View, hasFocus: Boolean)
                {
                    // Unlike the name box, the spinner hides the keyboard when it gains focus.
                    if (hasFocus)
                    {
                        val inputMethodManager = this@FieldEditActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                    }
                }
            }

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) { }
                // Each selection is reported to the view model by its adapter position.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { viewModel.setSelectedDevice(position) }
            }
        }

        setupSeasonAdapter()

        findViewById<Button>(R.id.cancel_button)?.apply {
            typeface = boldFont
        }

        findViewById<Button>(R.id.cancel_button)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<Button>(R.id.save_button)?.apply {
            typeface = boldFont
        }

        findViewById<Button>(R.id.save_button)?.apply {
            setOnClickListener {
                // Moving focus to the content layout first takes focus off the name box, and its
                // focus listener then hides the keyboard before the save starts.
                this@FieldEditActivity.findViewById<ConstraintLayout>(R.id.content_layout)?.requestFocus()
                save()
            }
        }
    }


    // Discards unsaved edits by reloading the field from FieldStore by id and reopening the
    // overview with that stored copy, but only when the store finds it. The cancel button uses the
    // same path.
    override fun onBackPressed() {
        FieldStore.instance.getFieldById(viewModel.field.fieldId)?.let {
            goToOverview(it)
        }
    }

    // The save work runs on the IO scheduler and the completion callback runs on the main thread,
    // where the next activity is started. Errors are only logged, and the screen stays open.
    private fun save() {
        viewModel.save()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action {
                override fun run() {
                    goToOverview(viewModel.getUpdatedField())
                }
            }, Consumer<Throwable> { Timber.e(it) })
    }

    // finish removes this editor, so going back from the overview does not return to it.
    private fun goToOverview(field: Field) {
        val intent = Intent(this, FieldOverviewActivity::class.java)
        intent.putExtra("FIELD_INTENT", field)
        this.startActivity(intent)
        finish()
    }

    // Passes the in-memory updated field rather than the stored one, with SEASON_NEW_INTENT and
    // SAVE_ON_EXIT set to false. This editor is finished afterwards.
    private fun goToEditSeasonActivity(selectedSeason: Season) {
        val intent = Intent(this, FieldSeasonActivity::class.java)
        intent.putExtra("SEASON_NEW_INTENT", false)
        intent.putExtra("SEASON_INTENT", selectedSeason)
        intent.putExtra("FIELD_INTENT", viewModel.getUpdatedField())
        intent.putExtra("SAVE_ON_EXIT", false)
        this.startActivity(intent)
        finish()
    }

    private fun setupSeasonAdapter() {
        findViewById<RecyclerView>(R.id.seasons_recycler_view)?.apply {
            // This activity is passed both as the context and as the FieldSeasonsListener that
            // receives card clicks.
            adapter = FieldSeasonsRecyclerViewAdapter(this@FieldEditActivity, viewModel.field, viewModel.seasons, this@FieldEditActivity)
        }

        findViewById<RecyclerView>(R.id.seasons_recycler_view)?.apply {
            // The column count comes from an integer resource, so it can differ by screen
            // configuration.
            val columns = resources.getInteger(R.integer.weather_summary_columns)

            // Setting a spanSizeLookup makes this layout manager a grid. With a span size of 1 and
            // 3 columns, for example, each row holds three season cards.
            layoutManager = WrappedLinearLayoutManager(this@FieldEditActivity, columns).apply {
                val defaultSpanSize = 1
                // Every item occupies a single span
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return defaultSpanSize
                    }
                }
            }
        }
    }

    // Only a click on the first season opens the season editor, and clicks at any other position
    // are ignored.
    override fun onViewClicked(position: Int) {
        if (position == 0) {
            goToEditSeasonActivity(viewModel.seasons[position])
        }
    }
}
