/*
 * Shows the spraying analysis for one weather station, taken from the intent extras. onCreate
 * resolves the station and the analysis, then builds a SprayingAnalysisViewModel through a custom
 * factory. After that it wires the list, the swipe-to-refresh and the toolbar. The list adapter is
 * rebuilt whenever the view model's loaded LiveData emits, and again after each successful reload.
 * If the intent data cannot be resolved, only the layout is set and none of this is wired.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.SprayingAnalysis
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.adapters.SprayingAnalysisAdapter
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.SprayingAnalysisViewModel

import ru.noties.markwon.Markwon
import ru.noties.markwon.image.ImagesPlugin

class SprayingAnalysisActivity : BaseActivity() {

    internal lateinit var viewModel: SprayingAnalysisViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spraying_analysis)

        val databaseData = getWeatherStationIntentData()
        if (databaseData != null) {
            // The factory ignores aClass and always builds a SprayingAnalysisViewModel from this
            // activity, the station and the analysis. ViewModelProviders calls it only when this
            // activity's store holds no instance yet, so after a configuration change the existing
            // view model is reused.
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    return SprayingAnalysisViewModel(this@SprayingAnalysisActivity, databaseData.first, databaseData.second) as T
                }

            }).get(SprayingAnalysisViewModel::class.java)
            if (this::viewModel.isInitialized) {
                // Any emission of loaded rebuilds the adapter, whatever its value.
                viewModel.loaded.observe(this, Observer {
                    updateAdapter()
                })
                setupUI()
                setupToolbar()
            }
            // postValue delivers on the main thread later, after the observer above is registered.
            // The observer also only receives it once the activity is at least started. Together
            // these make this the trigger for the first fill of the list.
            viewModel.loaded.postValue(true)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_analysis_right, menu)
        // Both lookups use safe calls, so a null menu simply skips them. The info item gets the
        // outline icon, the share item is hidden, and returning true shows the menu.
        menu?.findItem(R.id.info_button)?.apply {
            setIcon(R.drawable.ic_info_outline)
        }
        menu?.findItem(R.id.share_button)?.apply {
            this.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button shows the close icon set in setupToolbar, so tapping it leaves the
            // screen through onBackPressed.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.info_button -> {
                showInfo()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun showInfo() {
        // If the helper returns no dialog, or the dialog has no custom view, nothing is filled in.
        DialogHelper.showCustomDialog(this, null, null, R.layout.analysis_info_layout, false, true, null, null, null, false, false, false)?.apply {
            getCustomView()?.let {
                val markwon = Markwon.builder(this@SprayingAnalysisActivity).usePlugin(ImagesPlugin.create(this@SprayingAnalysisActivity)).build()
                // The info text from the view model is parsed as markdown and rendered with image
                // support into the dialog's content view.
                markwon.setParsedMarkdown(it.findViewById<TextView>(R.id.analysis_info_dialog_content), markwon.render(markwon.parse(viewModel.getInfo())))
                it.findViewById<Button>(R.id.analysis_info_dialog_button).setOnClickListener {
                    // Here this is the dialog from the outer apply, so the button closes the
                    // dialog and not the activity.
                    this.dismiss()
                }
            }
        }
    }

    private fun setupUI() {
        findViewById<TextView>(R.id.title_textview).apply {
            typeface = semiBoldFont
        }
        findViewById<TextView>(R.id.subtitle_textview).apply {
            typeface = regularFont
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).apply {
            setOnRefreshListener {
                // The spinner is stopped whatever the outcome, but the list is rebuilt only when
                // reload reports true.
                viewModel.reload(this@SprayingAnalysisActivity) {
                    this@SprayingAnalysisActivity.findViewById<SwipeRefreshLayout>(R.id.swipe_container).apply {
                        this.isRefreshing = false
                    }
                    if(it) {
                        updateAdapter()
                    }
                }
            }
        }
    }

    private fun setupToolbar() {
        //setup toolbar
        setSupportActionBar(findViewById(R.id.toolbar))

        //setup action bar
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            // The action bar's own title is hidden because the layout's title and subtitle views
            // carry the text. That text is only set when an action bar exists.
            it.setDisplayShowTitleEnabled(false)
            it.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close_black))

            findViewById<TextView>(R.id.title_textview).apply {
                text = viewModel.getTitle()
            }
            findViewById<TextView>(R.id.subtitle_textview).apply {
                text = viewModel.getSubtitle()
            }
        }
    }

    internal fun updateAdapter() {
        // A new adapter is built on each call, so all rows are read again from the view model's
        // current data.
        val adapter = SprayingAnalysisAdapter(this@SprayingAnalysisActivity, viewModel)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            this.adapter = adapter
        }
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            this.layoutManager = LinearLayoutManager(this@SprayingAnalysisActivity)
        }
    }

    private fun getWeatherStationIntentData(): Pair<WeatherStation, SprayingAnalysis>? {
        // The result is a pair only when the device id extra is present, a stored station has that
        // id, and the analysis extra is a SprayingAnalysis. For example, an id that matches no
        // station yields null.
        val deviceId = intent.getStringExtra("DEVICE_ID_INTENT_KEY")?.let { id ->
            val foundStation = WeatherStationStore.instance.allStations.firstOrNull {
                it.id == id
            }
            foundStation?.let { station ->
                (intent.getSerializableExtra("ANALYSIS_ITEM_INTENT_KEY") as? SprayingAnalysis)?.let { analysis ->
                    Pair(station, analysis)
                }
            }
        }
        return deviceId
    }

}
