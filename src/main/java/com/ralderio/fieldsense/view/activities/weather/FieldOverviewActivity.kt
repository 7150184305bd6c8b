/*
 * Shows one field's weather and threat overview and routes the user to editing, season, analysis,
 * history and septoria settings screens. onCreate builds the view model from the Field passed in
 * the launching intent and starts observe(). Each READY state rebuilds the list through setupUI()
 * and updateView(), while ERROR swaps the list for an error panel. The list adapter, the popup
 * menu and the toolbar items all call the private navigation methods, and results coming back with
 * code 1001 either update the septoria start date or refetch the overview before passing 1001 on
 * to this screen's own caller.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.model.analysis.FieldAnalysisThreat
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.analysis.ThreatType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.utils.CustomTypeFaceSpan
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.adapters.FieldOverviewRecyclerViewAdapter
import com.ralderio.fieldsense.view.extras.WrappedLinearLayoutManager
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.FieldOverviewViewModel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import com.ralderio.fieldsense.R

class FieldOverviewActivity : BaseActivity() {

    /**
     * Assigned only in onCreate and only when the intent carries a Field; every method below reads
     * it, starting with observe() at the end of onCreate.
     */
    lateinit var viewModel : FieldOverviewViewModel
    /**
     * Replaced by a new adapter on each READY state; updateView() calls notifyDataSetChanged on
     * it, and it stays null until the first READY state.
     */
    private var adapter: FieldOverviewRecyclerViewAdapter? = null

    companion object {
        /**
         * Intent extra key for the Field; it is read here and also used when handing the field to
         * FieldEditActivity.
         */
        const val FIELD_INTENT = "FIELD_INTENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_field_overview)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The safe cast yields null for a missing or non-Field extra, so callers must put a Field
        // under FIELD_INTENT.
        val field = intent.getSerializableExtra(FIELD_INTENT) as? Field
        field?.let {
            this.viewModel = ViewModelProviders.of(this, FieldOverviewActivitySpecialInlinedViewModelFactoryClosure(it)).get(FieldOverviewViewModel::class.java)
        }

        // The title fonts are set only when an action bar exists, which setSupportActionBar above
        // provides.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            it.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close_black))

            val titleTextView: TextView = findViewById(R.id.title_textview)
            titleTextView.typeface = semiBoldFont

            val subtitleTextView: TextView = findViewById(R.id.subtitle_textview)
            subtitleTextView.typeface = regularFont
        }

        // Must run after viewModel is assigned, because observe() subscribes to its state straight
        // away.
        observe()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_weather, menu)
        val infoItem = menu?.findItem(R.id.info)
        val bellDrawable = ContextCompat.getDrawable(this, R.drawable.ic_info_outline)
        // Both toolbar icons are tinted black at runtime rather than relying on the drawable's own
        // colour.
        bellDrawable?.setTint(this.getColor(R.color.black))
        infoItem?.icon = bellDrawable

        val menuItem = menu?.findItem(R.id.menu)
        val menuDrawable = ContextCompat.getDrawable(this, R.drawable.ic_more_vert)
        menuDrawable?.setTint(this.getColor(R.color.black))
        menuItem?.icon = menuDrawable
        // Returning true makes the menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the home button consumes the event here; the menu and info branches still fall
            // through to the super call's result.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menu ->
                showPopupMenu()
            R.id.info ->
                showInfo()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Logs the exit event before finishing, so the toolbar close button is logged too, since it
     * calls this method.
     */
    override fun onBackPressed() {
        AnalyticsService.instance.let {
            it.logEvent("WFAExit")
        }

        super.onBackPressed()
    }

    private fun setupUI() {
        val titleTextView: TextView = findViewById(R.id.title_textview)
        titleTextView.text = viewModel.getTitle()

        // The adapter gets four navigation lambdas, one for each kind of row it can open: season,
        // sowing details, a threat, and weather history.
        adapter = FieldOverviewRecyclerViewAdapter(this, viewModel, { goToFieldSeasonActivity() }, { goToSowingDetails() }, { goToThreatDetails(it) }) { goToWeatherHistory() }

        val recyclerView : RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter

        // The column count comes from a resource, so it can differ by configuration qualifier.
        val spanCount = resources.getInteger(R.integer.weather_summary_columns)
        val gridLayoutManager = WrappedLinearLayoutManager(this, spanCount)
        gridLayoutManager.spanSizeLookup = FieldOverviewActivitySetupUIClosure5(1)

        val recyclerViewGrid : RecyclerView = findViewById(R.id.recycler_view)
        recyclerViewGrid.layoutManager = gridLayoutManager

        // Runs after the adapter and layout manager are attached, so the notifyDataSetChanged call
        // inside updateView() reaches the new adapter.
        updateView()
    }

    private fun showPopupMenu() {
        // Returns without logging or showing anything if the toolbar is absent.
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return

        AnalyticsService.instance.let {
            it.logEvent("WFASettings")
        }

        val popup = PopupMenu(this, toolbar, Gravity.END)
        // Item id 0 opens field editing and any other id opens septoria settings; only ids 0 and 1
        // are ever added below.
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                0 -> goToFieldEditActivity()
                else -> {
                    showSeptoriaSettings()
                }
            }
            // Returning true marks the click as handled.
            return@setOnMenuItemClickListener true
        }

        val editSpannableString = SpannableString(this.getString(R.string.fields_edit__title))
        editSpannableString.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, editSpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        popup.menu.add(0, 0, 0, editSpannableString)

        // The septoria item is added only when the view model allows it, so the popup may hold
        // just the edit entry.
        if (viewModel.isSeptoriaSettingsEnabled()) {
            val titleString = this.getString(R.string.fungus__septoria)
            val settingsString = this.getString(R.string.settings__settings_title)
            // Joins the two strings with a space and lowercases the second, for example "Septoria"
            // and "Settings" give "Septoria settings".
            val septoriaSpannableString = SpannableString("$titleString ${settingsString.toLowerCase()}")
            septoriaSpannableString.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, septoriaSpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            popup.menu.add(0, 1, 0, septoriaSpannableString)
        }

        popup.show()
    }

    private fun updateView() {
        val timeCardView: CardView = findViewById(R.id.time_cardview)
        // Hidden first so the time card is only shown again when the view model has a date time to
        // format below.
        timeCardView.visibility = View.INVISIBLE

        // Check if weather station is missing
        if (viewModel.showEmptyState() && !viewModel.isConnected()) {
            // The empty state is used only when showEmptyState() is true and the field is not
            // connected; otherwise the list is shown.
            val emptyStateLayout : ConstraintLayout = findViewById(R.id.empty_state_layout)
            emptyStateLayout.visibility = View.VISIBLE

            val titleTextView: TextView = findViewById(R.id.empty_state_title_textview)
            titleTextView.typeface = boldFont

            val contentTextView: TextView = findViewById(R.id.empty_state_content_textview)
            contentTextView.typeface = regularFont

            val recyclerView : RecyclerView = findViewById(R.id.recycler_view)
            recyclerView.visibility = View.GONE

            val emptyStateTitleTextView: TextView = findViewById(R.id.empty_state_title_textview)
            emptyStateTitleTextView.text = this.getString(R.string.field_overview__empty_state_missing_weather_station_title)

            val emptyStateContentTextView: TextView = findViewById(R.id.empty_state_content_textview)
            emptyStateContentTextView.text = this.getString(R.string.field_overview__empty_state_missing_weather_station_message)

            val emptyStateButton: Button = findViewById(R.id.empty_state_button)
            emptyStateButton.text = this.getString(R.string.field_overview__empty_state_missing_weather_station_button_title)
            // The button leads to field editing, which also finishes this screen.
            emptyStateButton.setOnClickListener {
                goToFieldEditActivity()
            }
        } else {
            // Update UI
            adapter?.notifyDataSetChanged()
            val emptyStateLayout : ConstraintLayout = findViewById(R.id.empty_state_layout)
            emptyStateLayout.visibility = View.GONE
            val recyclerView : RecyclerView = findViewById(R.id.recycler_view)
            recyclerView.visibility = View.VISIBLE

            // lastUpdated is computed from the current analysis timestamp.
            val lastUpdated = viewModel.getFieldAnalysis()?.current?.timestamp?.let { DateTime(it) }
        }

        // Converts the view model's date time to the device's default zone and formats it as a
        // short time; if it is null, the card stays invisible.
        viewModel.getDateTime()?.withZone(DateTimeZone.getDefault())
            ?.toString(DateTimeFormat.shortTime())
            ?.let {
                val timeTextView: TextView = findViewById(R.id.time_textview)
                timeTextView.text = it
                val timeCardView: CardView = findViewById(R.id.time_cardview)
                timeCardView.visibility = View.VISIBLE
            }
    }

    fun observe() {
        // Observing with this activity as owner ties delivery to its lifecycle; states other than
        // READY and ERROR change nothing.
        viewModel.getState().observe(this, Observer {
            if (it.loadingState == FieldOverviewViewModel.LoadingState.READY) {
                setupUI()
            }
            else if (it.loadingState == FieldOverviewViewModel.LoadingState.ERROR) {
                // The error panel reuses the empty state layout with network error texts and hides
                // its button, so from here the only way on is the toolbar.
                val timeCardView: CardView = findViewById(R.id.time_cardview)
                timeCardView.visibility = View.INVISIBLE

                val emptyStateLayout : ConstraintLayout = findViewById<ConstraintLayout>(R.id.empty_state_layout)
                emptyStateLayout.visibility = View.VISIBLE

                val titleTextView: TextView = findViewById(R.id.empty_state_title_textview)
                titleTextView.typeface = boldFont

                val contentTextView: TextView = findViewById(R.id.empty_state_content_textview)
                contentTextView.typeface = regularFont

                val recyclerView : RecyclerView = findViewById(R.id.recycler_view)
                recyclerView.visibility = View.GONE

                val emptyStateTitleTextView: TextView = findViewById(R.id.empty_state_title_textview)
                emptyStateTitleTextView.text = this.getString(R.string.error_network__unknown_error_title)

                val emptyStateContentTextView: TextView = findViewById(R.id.empty_state_content_textview)
                emptyStateContentTextView.text = this.getString(R.string.error_network__unknown_error_message)

                val emptyStateButton: Button = findViewById(R.id.empty_state_button)
                emptyStateButton.visibility = View.GONE
            }
        })
    }

    // MARK: - Navigate

    private fun goToFieldEditActivity() {
        // The current field from the view model is passed on under the same key this screen reads.
        val fieldEditIntent = Intent(this, FieldEditActivity::class.java)
        fieldEditIntent.putExtra(FIELD_INTENT, viewModel.field)
        startActivity(fieldEditIntent)

        // Finishing removes this overview from the back stack, so going back from editing skips
        // it.
        finish()
    }

    private fun showSeptoriaSettings() {
        // The start date arrives through a callback, so the intent is built and started only once
        // the view model replies.
        viewModel.getSeptoriaSinceDate { startDate ->
            val intent = Intent(this@FieldOverviewActivity,
                FungusActivateActivity::class.java)

            startDate?.let {
                intent.putExtra("START_DATE_INTENT_KEY", it.toString())
            } ?: run {
                // Without a stored date the default is 1 April of the current year at local
                // midnight, re-expressed in UTC; in a UTC+2 zone that is 31 March 22:00Z.
                intent.putExtra(
                    "START_DATE_INTENT_KEY", DateTime()
                        .withMonthOfYear(4)
                        .withDayOfMonth(1)
                        .withTimeAtStartOfDay()
                        .withZone(DateTimeZone.UTC)
                        .toString())
            }
            intent.putExtra("THREAT_INTENT_KEY", Threat.SEPTORIA)
            intent.putExtra("IS_FIELD_INTENT_KEY", true)
            // Started for a result so onActivityResult can apply a changed start date.
            this.startActivityForResult(intent,1001)
        }
    }

    private fun goToSowingDetails() {
        AnalyticsService.instance.let {
            it.logEvent("WFADetails")
        }

        val intent = Intent(this@FieldOverviewActivity, FieldAnalysisActivity::class.java)
        intent.putExtra("FIELD_ID_INTENT_KEY", viewModel.field.fieldId)
        this@FieldOverviewActivity.startActivity(intent)
    }

    private fun goToThreatDetails(threat: FieldAnalysisThreat) {
        AnalyticsService.instance.let {
            it.logEvent("WFADetails")
        }

        // threat.type must not be null, or this throws. Fungus threats open their own analysis
        // screen for a result; all other threats open the general analysis screen without one.
        if (threat.type!!.threatType == ThreatType.FUNGUS) {
            val intent = Intent(this@FieldOverviewActivity, FungusAnalysisActivity::class.java)
            intent.putExtra("FIELD_ID_INTENT_KEY", viewModel.field.fieldId)
            intent.putExtra("PEST_TYPE_INTENT_KEY", threat.type!!.name)
            startActivityForResult(intent,1001)
        } else {
            val intent = Intent(this@FieldOverviewActivity, FieldAnalysisActivity::class.java)
            intent.putExtra("FIELD_ID_INTENT_KEY", viewModel.field.fieldId)
            intent.putExtra("PEST_TYPE_INTENT_KEY", threat.type!!.name)
            startActivity(intent)
        }
    }

    /**
     * Passes both the field id and its device id to the history screen.
     */
    private fun goToWeatherHistory() {
        AnalyticsService.instance.let {
            it.logEvent("WFAHistory")
        }

        val intent = Intent(this, FieldWeatherHistoryActivity::class.java)
        intent.putExtra("FIELD_ID_INTENT_KEY", viewModel.field.fieldId)
        intent.putExtra("DEVICE_ID_INTENT_KEY", viewModel.field.deviceId)
        startActivity(intent)
    }

    private fun goToFieldSeasonActivity() {
        // Without a season nothing happens, and this screen stays open.
        val fieldSeason = viewModel.getSeason() ?: return

        val intent = Intent(this, FieldSeasonActivity::class.java)
        intent.putExtra("SEASON_NEW_INTENT", true)
        intent.putExtra("FIELD_INTENT", viewModel.field)
        intent.putExtra("SEASON_INTENT", fieldSeason)
        intent.putExtra("SAVE_ON_EXIT", true)
        startActivity(intent)

        // Finishes this screen after opening the season screen, just as field editing does.
        finish()
    }

    private fun showInfo() {
        AnalyticsService.instance.let {
            it.logEvent("WFAInfo")
        }

        val infoIntent = Intent(this, FieldOverviewInformationActivity::class.java)
        startActivity(infoIntent)
    }

    // MARK: - Callbacks

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Tests the result code, not the request code, so a child screen must call setResult(1001)
        // for anything to happen.
        if (resultCode == 1001) {
            // A returned start date is truncated to the start of its day and converted to UTC
            // before being stored; when no start date is returned, the overview is refetched
            // instead.
            data?.getStringExtra("START_DATE_INTENT_KEY")?.let {
                val startDate =
                    DateTime.parse(it).withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
                viewModel.updateSeptoriaAnalysisStartDate(startDate, FieldOverviewActivityOnActivityResultClosure1x1)
            } ?: run {
                viewModel.fetchFieldAnalysisOverview()
            }
            // Passes code 1001 on, so this screen's own caller also sees that something changed.
            val intent = Intent()
            setResult(1001,intent)
        }
    }

}
