/*
 * Shows a fungus-risk analysis for either a weather station or a field, and lets the user change
 * its start date, open its settings or edit treatments. onCreate reads the intent to choose a
 * route: a station id plus a serialized analysis, or a field id plus a pest type. It builds the
 * view model and observes its data. Each update redraws the screen through updateUI, which hides
 * every state view and then shows just one. Child screens started with startActivityForResult
 * report back through onActivityResult, which updates the view model and sets this screen's own
 * result for its caller.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.FungusRisk
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.CustomTypeFaceSpan
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.NetworkHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.fragments.weather.data.FungusAnalysisAdapter
import com.ralderio.fieldsense.view.fragments.weather.data.FungusAnalysisAdapterListener
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.view.views.AnalyseEmptyStateView
import com.ralderio.fieldsense.view.views.AnalysisActivateView
import com.ralderio.fieldsense.viewmodel.FungusAnalysisViewModel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import ru.noties.markwon.Markwon
import ru.noties.markwon.image.ImagesPlugin

class FungusAnalysisActivity : BaseActivity(), FungusAnalysisAdapterListener {
	
	/**
	 * Stays uninitialized when neither intent route resolves, so code that runs in every case
	 * checks isInitialized before using it.
	 */
	internal lateinit var viewModel: FungusAnalysisViewModel
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_fungus_analysis)
		
		// The station route is tried first; the field route is read only when the station id, the
		// station lookup or the analysis extra fails.
		run {
			
			val weatherStationData = getWeatherStationIntentData()
			
			if (weatherStationData != null) {
				viewModel = ViewModelProviders.of(this, FungusAnalysisActivityOnCreateInlinedLetLambda1(weatherStationData, this))
					.get(FungusAnalysisViewModel::class.java)
				// The view model outlives configuration changes, so it is seeded only on first
				// creation; a recreated activity just observes the data already held.
				if (savedInstanceState == null) {
					viewModel.setAnalysis(weatherStationData.second)
				}
			} else {
				val fieldData = getFieldIntentData()
				if (fieldData != null) {
					viewModel = ViewModelProviders.of(this, FungusAnalysisActivityOnCreateInlinedRunLambda1(fieldData, this))
						.get(FungusAnalysisViewModel::class.java)
					if (savedInstanceState == null) {
						viewModel.loadData()
					}
				}
			}
			
			// If neither route produced a view model, nothing is observed and the screen keeps its
			// default layout.
			if (::viewModel.isInitialized) {
				viewModel.data.observe(this, Observer {
					updateUI(it)
				})
			}
			
		}
		
		// Runs after the view model is set up because setupToolbar reads its title and subtitle.
		setupUI()
		setupToolbar()
	}
	
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_analysis_right, menu)
		
		val infoItem = menu?.findItem(R.id.info_button)
		infoItem?.setIcon(R.drawable.ic_info_outline)
		
		val settingsItem = menu?.findItem(R.id.settings_button)
		// Field analyses get a black-tinted overflow icon that opens a popup with two entries.
		// Station analyses get a settings icon that opens settings directly, and
		// onOptionsItemSelected branches the same way.
		if (isFieldAnalysis()) {
			val drawable = ContextCompat.getDrawable(this, R.drawable.ic_more_vert)
			if (drawable != null) {
				DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.md_black_1000) )
				settingsItem?.icon = drawable
			}
			
		} else {
			settingsItem?.setIcon(R.drawable.settings)
		}
		
		
		return true
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				true
			}
			R.id.info_button -> {
				showInfo()
				true
			}
			R.id.settings_button -> {
				if (isFieldAnalysis()) {
					onOptionsButtonClicked()
				} else {
					showSettings()
				}
				
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
		
	}
	
	private fun onOptionsButtonClicked() {
		val optionsButton = findViewById<View>(R.id.settings_button)
		
		// The popup is anchored to the toolbar's settings item view.
		val popupMenu = PopupMenu(this, optionsButton, Gravity.START)
		
		var treatmentsTitle =  SpannableString(getString(R.string.treatments__title))
		// Each title is wrapped in a span so the popup entries use the app's regular font in
		// black.
		treatmentsTitle.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, treatmentsTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
		// Item ids 0 and 1 are what the click listener below switches on, so they must stay in
		// step with its branches.
		popupMenu.menu.add(0, 0, 0, treatmentsTitle)
		
		var settingsTitle =  SpannableString(getString(R.string.settings__settings_title))
		settingsTitle.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, settingsTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
		popupMenu.menu.add(0, 1, 1, settingsTitle)
		popupMenu.setOnMenuItemClickListener { item: MenuItem ->
			when(item.itemId){
				0 -> {
					showTreatments()
				}
				1 ->{
					showSettings()
				}
			}
			true
		}
		popupMenu.show()
	}
	
	/**
	 * Renders the view model's info text as Markdown, with image support, inside a custom dialog.
	 * If the dialog or its custom view is null, nothing else happens.
	 */
	private fun showInfo() {
		val dialog = DialogHelper.showCustomDialog(this, null, null, R.layout.analysis_info_layout, false, true)
		if (dialog != null) {
			val view = dialog.getCustomView()
			if (view != null) {
				val context = this@FungusAnalysisActivity
				val markwon: Markwon = Markwon.builder(context).usePlugin(ImagesPlugin.create(context)).build()
				val textView = view.findViewById<TextView>(R.id.analysis_info_dialog_content)
				markwon.setParsedMarkdown(textView, markwon.render(markwon.parse(viewModel.getInfo())))
				val okButton = view.findViewById<Button>(R.id.analysis_info_dialog_button)
				okButton.setOnClickListener { dialog.dismiss() }
			}
		}
	}
	
	/**
	 * Sends the threat as its name string under PEST_TYPE_INTENT_KEY, the same form
	 * getFieldIntentData reads. Request code 1002 marks a treatment change.
	 */
	private fun showTreatments() {
	
		val field = viewModel.field
		if ( field != null ) {
			val intent = Intent(this@FungusAnalysisActivity, TreatmentsActivity::class.java)
			intent.putExtra("FIELD_ID_INTENT_KEY", field.fieldId)
			intent.putExtra("PEST_TYPE_INTENT_KEY", viewModel.threat.name)
			startActivityForResult(intent, 1002)
		}
		
	}
	
	private fun showSettings() {
		// Settings open only once the observed data is a FungusAnalysis; before the first load, or
		// with other data, the call does nothing.
		val analysis = viewModel.data.value as? FungusAnalysis
		if (analysis != null) {
			val intent = Intent(this@FungusAnalysisActivity, FungusActivateActivity::class.java)
			intent.putExtra("START_DATE_INTENT_KEY", analysis.fungus.startDate.toString())
			intent.putExtra("THREAT_INTENT_KEY", analysis.fungus.threat)
			intent.putExtra("IS_FIELD_INTENT_KEY", viewModel.hasField())
			startActivityForResult(intent, 1001)
		}
	}
	
	/**
	 * Decides only by whether the station id extra is absent, so it returns true even when the
	 * field lookup failed.
	 */
	private fun isFieldAnalysis(): Boolean {
		return intent.getStringExtra("DEVICE_ID_INTENT_KEY") == null
	}
	
	
	private fun getFieldIntentData(): Pair<Field, Threat>? {
		// -1 is the marker for a missing field id. A field that isn't in the in-memory FieldStore
		// also yields null.
		val fieldId = intent.getLongExtra("FIELD_ID_INTENT_KEY", -1)
		if (fieldId != -1L) {
			val field = FieldStore.instance.fields.find { it.fieldId == fieldId }
			if (field != null) {
				val pestType = intent.getStringExtra("PEST_TYPE_INTENT_KEY")
				if (pestType != null) {
					// The pest type string must match a Threat name exactly, since it is resolved
					// through valueOf.
					return Pair(field, Threat.valueOf(pestType))
				}
			}
		}
		return null
	}
	
	private fun getWeatherStationIntentData(): Pair<WeatherStation, FungusAnalysis>? {
		val weatherStationId = intent.getStringExtra("DEVICE_ID_INTENT_KEY")
		if (weatherStationId != null) {
			// The station is looked up by id in the in-memory store; the analysis itself comes
			// from the intent, not from the station.
			val station = WeatherStationStore.instance.allStations.find { it.id == weatherStationId }
			
			if (station != null) {
				val analysis = getAnalysisIntentData(intent)
				if (analysis != null) {
					return Pair(station, analysis)
				}
			}
		}
		return null
	}
	
	
	private fun getAnalysisIntentData(intent: Intent?): FungusAnalysis? {
		val analysis = intent?.getSerializableExtra("ANALYSIS_ITEM_INTENT_KEY")
		if (analysis is FungusAnalysis) {
			return analysis
		}
		return null
	}
	
	private fun setupToolbar() {
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		
		setSupportActionBar(toolbar)
		
		supportActionBar?.apply {
			setDisplayHomeAsUpEnabled(true)
			setHomeButtonEnabled(true)
			// The built-in title is hidden because the layout has its own title and subtitle text
			// views, filled below.
			setDisplayShowTitleEnabled(false)
			val upArrow = ContextCompat.getDrawable(this@FungusAnalysisActivity, R.drawable.ic_close_black)
			setHomeAsUpIndicator(upArrow)
			
			if (::viewModel.isInitialized) {
				val title = findViewById<TextView>(R.id.title_textview)
				title.text = viewModel.getTitle()
				
				val subtitle = findViewById<TextView>(R.id.subtitle_textview)
				subtitle.text = viewModel.getSubtitle()
			}
		}
	}
	
	private fun setupUI() {
		val title = findViewById<TextView>(R.id.title_textview)
		title.typeface = semiBoldFont
		
		val subtitle = findViewById<TextView>(R.id.subtitle_textview)
		subtitle.typeface = regularFont
		
		val riskTitle = findViewById<TextView>(R.id.risk_title_textview)
		riskTitle.typeface = semiBoldFont
		
		findViewById<AnalysisActivateView>(R.id.analysis_activate_view).title = getString(R.string.weather_data_analysis__septoria_risk_analysis_activation_title)
		findViewById<AnalysisActivateView>(R.id.analysis_activate_view).content = getString(R.string.weather_data_analysis__septoria_risk_analysis_activation_content)
		// The activation view's save button starts monitoring from the current hour.
		findViewById<AnalysisActivateView>(R.id.analysis_activate_view).findViewById<Button>(R.id.save_button).setOnClickListener {
			startNow()
		}
		
	}
	
	/**
	 * Chooses a single state. With no network it shows the no-internet view whatever the data is.
	 * Null data leaves every view hidden. Data that isn't a FungusAnalysis shows the error state.
	 * A valid analysis shows the risk header and list. An invalid one shows the activation prompt
	 * and the monitoring start date.
	 */
	private fun updateUI(analysis: Any?) {
		hideAllViews()
		
		val context = this@FungusAnalysisActivity
		if (NetworkHelper.isNetworkAvailable(context)) {
			if (analysis != null) {
				if (analysis is FungusAnalysis) {
					if (analysis.isValid()) {
						
						toggleRiskContainerView(true)
						
						// A real risk level paints the header in that level's color with white
						// text. NONE keeps the background transparent with black text.
						if (analysis.currentRisk != FungusRisk.NONE) {
							findViewById<ConstraintLayout>(R.id.risk_layout).setBackgroundColor(ContextCompat.getColor(context, analysis.currentRisk.colorRes))
							findViewById<TextView>(R.id.risk_title_textview).setTextColor(ContextCompat.getColor(context, R.color.white))
						} else {
							findViewById<ConstraintLayout>(R.id.risk_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
							findViewById<TextView>(R.id.risk_title_textview).setTextColor(ContextCompat.getColor(context, R.color.black))
						}
						
						findViewById<TextView>(R.id.risk_title_textview).text = getString(analysis.currentRisk.labelRes)
						
						updateAdapter(analysis)
						
					} else {
						// An analysis that isn't valid yet is shown as pending, with a blue-grey
						// header and the start date, and the list isn't refreshed.
						toggleActivateState(true)
						toggleRiskContainerView(true)
						
						findViewById<ConstraintLayout>(R.id.risk_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.md_blue_grey_700))
						findViewById<TextView>(R.id.risk_title_textview).setTextColor(ContextCompat.getColor(context, R.color.white))
						
						val startDate = viewModel.getStartDate()
						if (startDate != null) {
							// With no start date the header text is cleared rather than left
							// showing a stale risk label.
							findViewById<TextView>(R.id.risk_title_textview).text = String.format("%s %s", getString(R.string.weather_data_analysis__monitoring_starts), startDate)
						} else {
							findViewById<TextView>(R.id.risk_title_textview).text = null
						}
						
						
					}
				} else {
					toggleEmptyState(true)
				}
			}
		} else {
			toggleNoInternetState(true)
		}
	}
	
	/**
	 * Run before each redraw so that states from an earlier update never stay visible beside the
	 * new one.
	 */
	private fun hideAllViews() {
		toggleEmptyState(false)
		toggleActivateState(false)
		toggleRiskContainerView(false)
		toggleNoInternetState(false)
	}
	
	private fun toggleRiskContainerView(show:Boolean){
		val layout = findViewById<ConstraintLayout>(R.id.risk_container_layout)
		layout.visibility = if (show) View.VISIBLE else View.GONE
	}
	
	/**
	 * Shares one view with toggleNoInternetState. Each call rewrites the texts even when hiding,
	 * so the texts come from whichever toggle last showed the view.
	 */
	private fun toggleEmptyState(show: Boolean) {
		
		findViewById<AnalyseEmptyStateView>(R.id.analyse_empty_state).title = getString(R.string.weather_data_analysis__empty_state_something_went_wrong_title)
		findViewById<AnalyseEmptyStateView>(R.id.analyse_empty_state)
			.content = getString(R.string.weather_data_analysis__empty_state_something_went_wrong_content)
		
		findViewById<AnalyseEmptyStateView>(R.id.analyse_empty_state).visibility = if (show) View.VISIBLE else View.GONE
	}
	
	private fun toggleNoInternetState(show: Boolean) {
		findViewById<AnalyseEmptyStateView>(R.id.analyse_empty_state).title = getString(R.string.error_network__no_internet_connection_title)
		findViewById<AnalyseEmptyStateView>(R.id.analyse_empty_state)
			.content = getString(R.string.error_network__no_internet_connection_message)
		
		findViewById<AnalyseEmptyStateView>(R.id.analyse_empty_state).visibility = if (show) View.VISIBLE else View.GONE
	}
	
	private fun toggleActivateState(show: Boolean) {
		findViewById<AnalysisActivateView>(R.id.analysis_activate_view).visibility = if (show) View.VISIBLE else View.GONE
	}
	
	/**
	 * A new adapter is built on each update, with this activity as the listener for the adjust,
	 * treat and warning buttons in the list.
	 */
	private fun updateAdapter(analysis: FungusAnalysis){
		val adapter = FungusAnalysisAdapter(this, analysis, viewModel.field, this)
		findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
		findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
	}
	
	/**
	 * Always sets result code 1001, even after a treatment change. The date extras are added only
	 * when both dates are non-null; if either is missing, the intent has no extras.
	 */
	private fun setReturnIntent(startDate: DateTime?, endDate: DateTime?) {
		val intent = Intent()
		if (startDate != null && endDate != null) {
			intent.putExtra("START_DATE_INTENT_KEY", startDate.toString())
			intent.putExtra(END_DATE_INTENT_STRING, endDate.toString())
		}
		
		setResult(1001, intent)
	}
	
	
	private fun startNow() {
		// Drops minutes, seconds and millis in the device's zone and then expresses the instant in
		// UTC. For example, 14:37:22.500 local becomes 14:00:00.000 local, the same instant shown
		// in UTC.
		val now = DateTime.now().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).withZone(
			DateTimeZone.UTC)
		// The callback may run off the main thread, which is why showErrorDialog posts to it. A
		// message of "NO_INTERNET" selects the network dialog. The result intent is set even after
		// an error, with whatever dates came back.
		viewModel.updateAnalysisStartDate(now) { startDate: DateTime?, endDate: DateTime?, error: Throwable? ->
			if (error != null){
				if (error.message == "NO_INTERNET") {
					showErrorDialog(getString(R.string.error_network__no_internet_connection_title), getString(R.string.error_network__no_internet_connection_message))
				} else {
					showErrorDialog(getString(R.string.error__error), error.localizedMessage)
				}
			}
			setReturnIntent(startDate, endDate)
		}
	}
	
	
	override fun onAdjustButtonPressed() {
		showSettings()
	}
	
	override fun onTreatButtonPressed() {
		
		val field = viewModel.field
		if (field != null) {
			val intent = Intent(this@FungusAnalysisActivity, EditTreatmentActivity::class.java)
			intent.putExtra("FIELD_ID_INTENT_KEY", field.fieldId)
			// Unlike showTreatments, this passes the Threat value itself under THREAT_INTENT_KEY
			// rather than its name.
			intent.putExtra("THREAT_INTENT_KEY", viewModel.threat)
			startActivityForResult(intent, 1002)
		}
		
	}
	
	override fun onWarningButtonPressed() {
		showInfo()
	}
	
	// Child screens report through the result code: 1001 for a new start date, 1002 for changed treatments
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		
		// Branches on resultCode, not requestCode, so any child that returns 1001 with a start
		// date triggers an update.
		if (resultCode == 1001) {
			if (data != null) {
				val dateString = data?.getStringExtra("START_DATE_INTENT_KEY")
				if (dateString != null) {
					// The time is cut to the start of the day in the parsed value's own offset and
					// then converted to UTC. For example, 18:45 at +02:00 becomes 00:00 at +02:00,
					// which is 22:00 UTC on the day before.
					val startDate = DateTime.parse(dateString).withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
					viewModel.updateAnalysisStartDate(startDate) { startDate: DateTime?, endDate: DateTime?, error: Throwable? ->
						if (error != null){
							if (error.message == "NO_INTERNET") {
								showErrorDialog(getString(R.string.error_network__no_internet_connection_title), getString(R.string.error_network__no_internet_connection_message))
							} else {
								showErrorDialog(getString(R.string.error__error), error.localizedMessage)
							}
						}
						setReturnIntent(startDate, endDate)
					}
					
				}
			}
		} else {
			if (resultCode == 1002) {
				// Reloads so the list reflects the changed treatments, and sets a result without
				// dates so the caller still sees code 1001.
				viewModel.loadData()
				setReturnIntent(null, null)
			}
		}
	}
	
	private fun showErrorDialog(title: String, message: String?) {
		// Posted to the main thread because it is called from the view model callbacks above.
		runOnUiThread {
			DialogHelper.showCustomDialog(this@FungusAnalysisActivity, title, message, null, false, false, CustomDialogButtonItem(getString(R.string.general__ok), ContextCompat.getColor(this@FungusAnalysisActivity, R.color.black)))
		}
	}

	
	companion object {
		/**
		 * The end date key is the only key kept as a constant; the other intent keys are written
		 * inline as literals.
		 */
		const val END_DATE_INTENT_STRING = "END_DATE_INTENT_KEY"
	}
}
