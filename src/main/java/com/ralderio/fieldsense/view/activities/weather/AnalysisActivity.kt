/*
 * Shows one analysis for one weather station. onCreate reads a station id and a serialized
 * analysis item from the launching intent and finds the station in the shared WeatherStationStore.
 * It builds an AnalysisViewModel from both through an inline factory, and that view model supplies
 * the fragment and the toolbar title and subtitle. The info menu action opens a dialog with
 * Markwon-rendered text chosen by the item's concrete type. When either intent value can't be
 * resolved, onCreate returns early and viewModel stays unset.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.HeatAnalysis
import com.ralderio.fieldsense.model.analysis.IAnalysisItem
import com.ralderio.fieldsense.model.analysis.PestAnalysis
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.AnalysisViewModel

import java.util.Locale

import ru.noties.markwon.Markwon
import ru.noties.markwon.image.ImagesPlugin

class AnalysisActivity : BaseActivity() {

    /**
     * Assigned only in onCreate, after both intent values resolve.
     */
    internal lateinit var viewModel: AnalysisViewModel

    companion object {
        const val analyseItemKey = "analysisItem"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.analyse_activity)
        // The layout is already set when this early return leaves the screen without a fragment or
        // toolbar setup.
        val (weatherStation, analysisItem) = getIntentData() ?: return
        // The factory passes this activity, the station and the item to the AnalysisViewModel
        // constructor; the cast holds because it is only asked for that class.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                    AnalysisViewModel(this@AnalysisActivity, weatherStation, analysisItem) as T
        })[AnalysisViewModel::class.java]
        if (this::viewModel.isInitialized) {
            // A null fragment leaves the container empty; commitNow applies the replace at once
            // instead of queueing it, so the fragment is attached before the toolbar is set up.
            viewModel.getFragment()?.let { fragment ->
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .commitNow()
            }
            setupToolbar()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_analysis_right, menu)
        val infoItem = menu?.findItem(R.id.info_button)
        infoItem?.setIcon(R.drawable.ic_info_outline)
        val settingsItem = menu?.findItem(R.id.settings_menu_item)
        settingsItem?.setIcon(R.drawable.settings)
        // The settings item is hidden, and its handler below only consumes the event.
        settingsItem?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.info_button -> {
                val dialog = DialogHelper.showCustomDialog(this, customViewRes = R.layout.analysis_info_layout)
                // If the dialog or its custom view is null, the click is still reported as
                // handled.
                val customView = dialog?.getCustomView() ?: return true
                val plugin = ImagesPlugin.create(this)
                val markwon = Markwon.builder(this)
                        .usePlugin(plugin)
                        .build()
                var markdown: Spanned? = null

                // Each branch fills the placeholders of its own string resource; for sowing, a
                // stability of 7.8 is passed as 7 (twice), and the crop title is lowercased in the
                // default locale.
                when (val analysisItem = viewModel.analysisItem) {
                    is SowingAnalysis -> {
                        markdown = markwon.render(markwon.parse(getString(R.string.weather_data_analysis__sowing_info,
                                analysisItem.cropSowing.optimalTemperature,
                                getString(analysisItem.cropSowing.cropType.titleRes).toLowerCase(Locale.getDefault()),
                                analysisItem.cropSowing.stability.toInt(),
                                analysisItem.cropSowing.stability.toInt())))
                    }
                    is PestAnalysis -> {
                        markdown = markwon.render(markwon.parse(getString(R.string.weather_data_analysis__risk_info,
                                analysisItem.cropPest.baseTemperature)))
                    }
                    is HeatAnalysis -> {
                        // Only the heat case replaces the dialog title; the other cases keep the
                        // layout's title.
                        customView.findViewById<TextView>(R.id.analysis_info_dialog_title).text = getString(R.string.weather_data_analysis__heat_info_title)
                        markdown = markwon.render(markwon.parse(getString(R.string.weather_data_analysis__heat_info_content)))
                    }
                }

                // markdown stays null for an item that is none of the three handled types, and the
                // content view is then left as inflated.
                markdown?.let {
                    markwon.setParsedMarkdown(customView.findViewById(R.id.analysis_info_dialog_content), it)
                }

                // The dialog's own button closes it.
                customView.findViewById<Button>(R.id.analysis_info_dialog_button).setOnClickListener {
                    dialog.dismiss()
                }
                true
            }
            R.id.settings_menu_item -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun getIntentData(): Pair<WeatherStation, IAnalysisItem>? {
        // Yields null when the id extra is absent, no stored station has that id, or the analysis
        // extra is missing or isn't an IAnalysisItem.
        val stationId = intent.getStringExtra("DEVICE_ID_INTENT_KEY") ?: return null
        val station = WeatherStationStore.instance.allStations.firstOrNull { it.id == stationId } ?: return null
        val item = intent.getSerializableExtra("ANALYSIS_ITEM_INTENT_KEY") as? IAnalysisItem
        return if (item != null) station to item else return null
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The back arrow is tinted black; the !! throws if the drawable can't be loaded.
        val navIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)!!.apply { this.setTint(Color.BLACK) }
        supportActionBar?.setHomeAsUpIndicator(navIcon)
        supportActionBar?.let {
            // The action bar's built-in title is hidden, and the view model's title and subtitle
            // go into the layout's own text views in semi-bold and regular fonts.
            it.setDisplayShowTitleEnabled(false)
            findViewById<TextView>(R.id.title_textview).typeface = semiBoldFont
            findViewById<TextView>(R.id.title_textview).text = viewModel.getTitle()
            findViewById<TextView>(R.id.subtitle_textview).typeface = regularFont
            findViewById<TextView>(R.id.subtitle_textview).text = viewModel.getSubtitle()
        }
    }
}
