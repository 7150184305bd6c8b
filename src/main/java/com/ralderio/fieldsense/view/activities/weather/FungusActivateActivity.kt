/*
 * Lets the user pick a start date for a fungus threat analysis and returns it to the caller.
 * onCreate builds a FungusActivateViewModel from the intent's start date, Threat and field flag
 * through an inline factory. It then observes the view model so that date changes refresh the date
 * text and save-state changes restyle the bottom button. The date picker writes back through
 * setDateComponents, and the bottom button finishes with result code 1001 and the chosen date as a
 * string extra. getIntentData must succeed before setupToolbar and setupUI run, because both read
 * the view model.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.FungusActivateViewModel
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import kotlin.Triple

import kotlinx.android.synthetic.main.activity_fungus_activate.*

import org.joda.time.DateTime

class FungusActivateActivity : BaseActivity() {

    /**
     * These keys are shared with callers: the start date key is read for the incoming date and
     * reused for the date sent back.
     */
    companion object {
        const val START_DATE_INTENT_STRING = "START_DATE_INTENT_KEY"
        const val IS_FIELD_INTENT_STRING = "IS_FIELD_INTENT_KEY"
    }

    /**
     * Stays uninitialised when the intent lacks a usable threat or date, and onCreate then
     * finishes before anything reads it.
     */
    private lateinit var viewModel: FungusActivateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fungus_activate)

        // ViewModelProviders keeps one view model per activity scope across recreation, so the
        // factory only constructs a new one when none is stored yet.
        if(!::viewModel.isInitialized) {
            //Get intent for view model
            this.getIntentData()?.let { data ->
                val viewModelFactory = object: ViewModelProvider.Factory {
                    // The unchecked cast relies on the provider only asking for
                    // FungusActivateViewModel, which is the class requested just below.
                    override fun <T : ViewModel?> create(aClass: Class<T>): T = FungusActivateViewModel(this@FungusActivateActivity, data.first, data.second, data.third) as T
                }
                viewModel = ViewModelProviders.of(this, viewModelFactory).get(FungusActivateViewModel::class.java)
            }

            if(::viewModel.isInitialized) {
                // A date change runs updateDate, which first asks the view model to recompute its
                // save state, so the saveState observer can then restyle the button.
                viewModel.date.observe(this, Observer { updateDate() })
                viewModel.saveState.observe(this, Observer { updateButton() })
            } else {
                // Finishing without setResult gives the caller a cancelled result, and the return
                // keeps setupToolbar and setupUI from touching the uninitialised view model.
                finish()
                return
            }
        }

        setupToolbar()
        setupUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The close icon goes through onBackPressed, so it also ends without sending a
                // date.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(ContextCompat.getDrawable(this@FungusActivateActivity, R.drawable.ic_close_black))
            // The activity qualifier is needed because inside apply the receiver is the ActionBar;
            // the texts come from the view model.
            this@FungusActivateActivity.title_textview.text = viewModel.title
            this@FungusActivateActivity.subtitle_textview.text = viewModel.subtitle
        }
    }

    private fun setupUI() {
        title_textview.typeface = semiBoldFont
        subtitle_textview.typeface = regularFont
        content_title_textview.typeface = boldFont
        content_textview.typeface = regularFont
        date_title_textview.typeface = regularFont

        content_title_textview.text = getString(
            R.string.weather_data_analysis__septoria_risk_analysis_activation_title)
        content_textview.text = getString(
            R.string.weather_data_analysis__septoria_risk_analysis_activation_content)
        date_title_textview.text = getString(
            R.string.weather_data_analysis__analysis_start_date)

        date_imageview.imageTintList = ColorStateList.valueOf(getColor(R.color.mdtp_dark_gray))
        date_textview.typeface = boldFont
        date_container_layout.setOnClickListener { onPickDate() }

        bottom_button.typeface = boldFont
        bottom_button.setOnClickListener {
            val intent = Intent()
            // DateTime.toString() gives an ISO 8601 string, which getIntentData's DateTime(String)
            // constructor parses back, so the format round-trips; the !! assumes the date LiveData
            // already holds a value.
            intent.putExtra(START_DATE_INTENT_STRING, viewModel.date.value!!.toString())
            // 1001 is a custom code the caller must check for; it is not RESULT_OK.
            setResult(1001, intent)
            finish()
        }

        // Fills the date and button right away, because LiveData observers deliver values only
        // once the activity is started.
        updateDate()
        updateButton()
    }

    private fun updateDate() {
        viewModel.updateSaveState()

        date_textview.text = viewModel.dateString
    }

    private fun updateButton() {
        // The !! needs the view model to have set a save state first; that state supplies the
        // text, background and leading icon resources.
        val state = viewModel.saveState.value!!
        bottom_button.text = getString(state.titleRes)
        bottom_button.background = ContextCompat.getDrawable(this, state.backgroundRes)
        bottom_button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, state.imageRes), null, null, null)
    }

    /**
     * Returns null when the threat extra is missing or not a Threat, or when the start date is
     * missing; return null inside the inline let exits getIntentData itself. A date string
     * DateTime cannot parse throws instead of giving null, and a missing field flag defaults to
     * false.
     */
    fun getIntentData(): Triple<DateTime, Threat, Boolean>? = (intent.getSerializableExtra("THREAT_INTENT_KEY") as? Threat)?.let { threat ->
        val date = intent.getStringExtra(START_DATE_INTENT_STRING)?.let { DateTime(it) } ?: return null
        val isField = intent.getBooleanExtra(IS_FIELD_INTENT_STRING, false)
        return Triple(date, threat, isField)
    }

    private fun onPickDate() {
        val now = Calendar.getInstance()
        // The picker opens on the date the view model currently holds.
        now.time = viewModel.date.value!!.toDate()

        // The picker's months are zero-based, so picking March gives 2 and the view model receives
        // 3, matching Joda's one-based months.
        val dpd = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            viewModel.setDateComponents(year, monthOfYear + 1, dayOfMonth)
        }, now)
        dpd.show(supportFragmentManager, "Datepickerdialog")
    }

}
