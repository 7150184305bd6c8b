/*
 * Lets the user pick an app language from a vertical list and hands the choice back to the calling
 * screen. LanguageAdapter draws LanguageViewModel.languages and reports taps to this activity
 * through onLanguageSelect. A pick logs a per-language analytics event, stores the locale on the
 * view model, returns result code 102 and closes. Leaving by back or the toolbar close icon logs
 * an exit event instead.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.view.adapters.LanguageAdapter
import com.ralderio.fieldsense.view.adapters.LanguageRecylerViewListener
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.LanguageViewModel

import kotlinx.android.synthetic.main.activity_language.*

import java.util.Locale

class LanguageActivity: BaseActivity(), LanguageRecylerViewListener {

    private lateinit var viewModel: LanguageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        // A custom factory is needed because LanguageViewModel takes this activity in its
        // constructor; the factory builds that class whatever class is requested.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return LanguageViewModel(this@LanguageActivity) as T
            }
        }).get(LanguageViewModel::class.java)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            // The built-in title is hidden so that the semi-bold title_textview from the layout
            // shows the heading.
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(ContextCompat.getDrawable(this@LanguageActivity, R.drawable.ic_close_black))
            title_textview.typeface = semiBoldFont
            title_textview.text = getString(R.string.account_language)
        }
        setupUI()
    }

    override fun onBackPressed() {
        AnalyticsService.instance.logEvent("MMLExit")
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routing the up button through onBackPressed makes it log the same exit event as the back
        // key.
        onBackPressed()
        return true
    }

    private fun setupUI() {
        // The activity passes itself as the listener, so taps arrive in onLanguageSelect.
        language_recyclerview.adapter = LanguageAdapter(this, viewModel.languages, this)
        language_recyclerview.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(this, RecyclerView.VERTICAL)
        language_recyclerview.addItemDecoration(dividerItemDecoration)
        language_recyclerview.setHasFixedSize(true)
    }

    override fun onLanguageSelect(locale: Locale) {

        // Only these ten codes log an event; any other language logs nothing but is still saved
        // below. Only the language part is matched, so any "en" locale logs MMLEN whatever its
        // country.
        when(locale.language) {
            "de" -> AnalyticsService.instance.logEvent("MMLDE")
            "da" -> AnalyticsService.instance.logEvent("MMLDA")
            "en" -> AnalyticsService.instance.logEvent("MMLEN")
            "et" -> AnalyticsService.instance.logEvent("MMLET")
            "fi" -> AnalyticsService.instance.logEvent("MMLFI")
            "fr" -> AnalyticsService.instance.logEvent("MMLFR")
            "lt" -> AnalyticsService.instance.logEvent("MMLLT")
            "lv" -> AnalyticsService.instance.logEvent("MMLLV")
            "nb" -> AnalyticsService.instance.logEvent("MMLNB")
            "sv" -> AnalyticsService.instance.logEvent("MMLSV")
        }

        viewModel.locale = locale
        // The intent carries no data, only code 102. Finishing here skips onBackPressed, so a
        // selection never logs MMLExit.
        setResult(102, Intent())
        finish()

    }
}
