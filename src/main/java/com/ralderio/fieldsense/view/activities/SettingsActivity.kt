/*
 * Shows the settings list and forwards each row interaction to SettingsViewModel. The view model
 * is built by a custom factory that hands it this activity, and the RecyclerView adapter is
 * rebuilt from viewModel.items whenever the items may have changed. A language change returning
 * result 102 is passed on as this activity's own result so the caller can refresh.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.view.adapters.SettingsAdapter
import com.ralderio.fieldsense.view.adapters.SettingsRecylerViewListener
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.SettingsViewModel

class SettingsActivity : BaseActivity(),
        SettingsRecylerViewListener {

    private lateinit var viewModel : SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setSupportActionBar(findViewById(R.id.toolbar))

        // The custom title text view is styled and filled only when the toolbar was installed as
        // the action bar.
        if(supportActionBar != null) {
            val actionBar = supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close_black))

            findViewById<TextView>(R.id.title_textview).typeface = semiBoldFont
            findViewById<TextView>(R.id.title_textview).text = getString(R.string.settings__settings_title)
        }

        val factory = object : ViewModelProvider.Factory {
            override fun <T: ViewModel?> create(aClass: Class<T>): T {
                // Create the ViewModel object
                return SettingsViewModel(this@SettingsActivity) as T
            }
        }

        viewModel = ViewModelProviders.of(this, factory).get(SettingsViewModel::class.java)

        setupRecyclerView()
    }

    /**
     * The toolbar up button routes here as well, so both exits log the same event.
     */
    override fun onBackPressed() {
        AnalyticsService.instance.logEvent("MMSExit")
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupRecyclerView() {
        val settingsAdapter = SettingsAdapter(this, viewModel.items, this)
        findViewById<RecyclerView>(R.id.settings_recyclerview).adapter = settingsAdapter
        findViewById<RecyclerView>(R.id.settings_recyclerview).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.settings_recyclerview).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.settings_recyclerview).setHasFixedSize(true)
    }

    private fun updateRecyclerView() {
        // A new adapter replaces the old one instead of notifying it, so changed contents of
        // viewModel.items are re-read in full.
        findViewById<RecyclerView>(R.id.settings_recyclerview).adapter = SettingsAdapter(this, viewModel.items, this)
    }

    /**
     * Position is ignored: any button row restores all defaults, then the list is rebuilt to show
     * them.
     */
    override fun onButtonPressed(position: Int) {
        AnalyticsService.instance.logEvent("MMSRestoreDefault")
        viewModel.restoreDefault()
        updateRecyclerView()
    }

    /**
     * Only the view model is updated; the list is not rebuilt, as the tab layout already shows the
     * new selection.
     */
    override fun onTabLayoutChanged(position: Int, selectedIndex: Int) {
        viewModel.setMeasurementSettings(position, selectedIndex)
    }

    /**
     * Position is ignored, so every pressed cell opens the language screen.
     */
    override fun onCellPressed(position: Int) {
        AnalyticsService.instance.logEvent("MMSLanguage")
        startActivityForResult(Intent(this, LanguageActivity::class.java), 102)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 102) {
            // Propagates 102 to the menu, which refreshes its buttons on that result code.
            setResult(resultCode, Intent())
            viewModel.updateItems()
            updateRecyclerView()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
