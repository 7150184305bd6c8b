/*
 * Shows the treatments for one field and one threat, with one tab per season. onCreate reads a
 * field id and a pest name from the launching intent, finds the field in FieldStore and builds a
 * TreatmentViewModel through an inline factory. The view model's data LiveData drives updateUI,
 * which shows either the list or one of three messages that share a single empty-state layout.
 * Picking a tab stores the season in the view model. Tapping a card opens EditTreatmentActivity,
 * and a result code of 1002 is passed back to this activity's caller and triggers a reload.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.utils.NetworkHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.adapters.TreatmentsAdapter
import com.ralderio.fieldsense.view.adapters.TreatmentsRecylerViewListener
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.TreatmentViewModel
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_treatments.*

class TreatmentsActivity : BaseActivity(), TreatmentsRecylerViewListener, TabLayout.OnTabSelectedListener {

  // Assigned only when getIntentData finds both the field and the threat; the isInitialized check
  // in onCreate covers the case where it does not.
  internal lateinit var viewModel: TreatmentViewModel

  // Lifecycle
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_treatments)

    getIntentData()?.let { data ->
      viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
          // The factory ignores aClass and always builds a TreatmentViewModel, so it only suits
          // the get call below it.
          return TreatmentViewModel(this@TreatmentsActivity, data.first, data.second) as T
        }
      }).get(TreatmentViewModel::class.java)
    }

    if (::viewModel.isInitialized) {
      // Tied to this activity's lifecycle; each value that is emitted builds a new adapter.
      viewModel.data.observe(this, Observer {
        updateUI(it)
      })
    }

    // setupToolbar and setupTabs read viewModel.pest and viewModel.seasons, so they must run after
    // the view model exists.
    setupUI()
    setupToolbar()
    setupTabs()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
  // UI

  private fun setupUI() {
    title_textview.typeface = semiBoldFont
    subtitle_textview.typeface = regularFont
    empty_state_title_textview.typeface = boldFont
    empty_state_content_textview.typeface = regularFont
  }

  private fun setupToolbar() {
    setSupportActionBar(toolbar)
    supportActionBar?.let {
      it.setDisplayHomeAsUpEnabled(true)
      it.setHomeButtonEnabled(true)
      it.setDisplayShowTitleEnabled(false)
      it.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close_black))

      // Pest
      subtitle_textview.text = getString(viewModel.pest.res)
    }
  }

  private fun setupTabs() {
    // Tabs are added in the same order as seasons, so onTabSelected can use a tab's position as an
    // index into seasons.
    for (season in viewModel.seasons) {
      val newTab = tabs.newTab()

      // Year
      val title = String.format("%s\n%d", getString(R.string.season__harvest_year), season.year)
      // The title has two lines: the harvest-year label, then the season's year.
      newTab.text = title

      // configureTab copies tab.text into the custom view, so the text must be set before this
      // call.
      configureTab(newTab)

      tabs.addTab(newTab)
    }

    tabs.visibility = View.VISIBLE
    // The listener is registered after the tabs are added, so the automatic selection of the first
    // tab during addTab does not reach onTabSelected.
    tabs.addOnTabSelectedListener(this)
  }

  private fun configureTab(tab: TabLayout.Tab) {
    tab.setCustomView(R.layout.custom_tab)
    (tab.customView as? TextView)?.let {
      it.typeface = boldFont
      it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
      it.setTextColor(getColor(R.color.black))
      it.text = tab.text
    }
  }

  // Data
  private fun updateUI(data: Any?) {

    // Network state is checked first, so being offline shows the no-internet message even when the
    // data is a valid list.
    when (NetworkHelper.isNetworkAvailable(this)) {
      true -> {
        // Any value that is not a List casts to null and leads to the error state.
        val treatments = data as? List<Treatment>
        if (treatments != null) {
          // An empty list shows the empty message but still sets an empty adapter.
          toggleEmpty(treatments.isEmpty())
          updateAdapter(treatments)
        } else {
          toggleErrorState(true)
        }
      }
      false -> {
        toggleNoInternetState(true)
      }
    }
  }

  // All three toggles write the same title, content and layout, so whichever runs last decides the
  // message shown.
  private fun toggleEmpty(show: Boolean) {
    empty_state_title_textview.text = getString(R.string.treatments__empty_state_title)
    empty_state_content_textview.text = getString(R.string.treatments__empty_state_content)
    empty_state_layout.visibility = if (show) View.VISIBLE else View.GONE
  }

  private fun toggleErrorState(show: Boolean) {
    empty_state_title_textview.text = getString(R.string.weather_data_analysis__empty_state_something_went_wrong_title)
    empty_state_content_textview.text = getString(R.string.weather_data_analysis__empty_state_something_went_wrong_content)
    empty_state_layout.visibility = if (show) View.VISIBLE else View.GONE
  }

  private fun toggleNoInternetState(show: Boolean) {
    empty_state_title_textview.text = getString(R.string.error_network__no_internet_connection_title)
    empty_state_content_textview.text = getString(R.string.error_network__no_internet_connection_message)
    empty_state_layout.visibility = if (show) View.VISIBLE else View.GONE
  }

  private fun updateAdapter(treatments: List<Treatment>) {
    // This activity is passed as the listener, so card taps arrive at onCardPressed.
    recycler_view.adapter = TreatmentsAdapter(this, treatments, this)
    recycler_view.layoutManager = LinearLayoutManager(this)
  }

  // Helpers
  private fun getIntentData(): Pair<Field, Threat>? {
    // -1 is the marker for a missing id, and it makes this method return null.
    val fieldIdExtra = intent.getLongExtra("FIELD_ID_INTENT_KEY", -1)
    return when (fieldIdExtra != -1L) {
      true -> {
        val field = FieldStore.instance.fields.find { it.fieldId == fieldIdExtra }
        if (field != null) {
          val pest = intent.getStringExtra("PEST_TYPE_INTENT_KEY")
          if (pest != null) {
            // Threat.valueOf throws IllegalArgumentException if the extra does not match a
            // constant name exactly.
            return Pair(field, Threat.valueOf(pest))
          }
        }
        // Reached when no stored field has this id or the pest extra is missing.
        null
      }
      false -> {
        null
      }
    }
  }

  // Recycler view delegate
  override fun onCardPressed(position: Int) {

    // Reads the current LiveData value; if it is not a list, the tap does nothing.
    val treatments = viewModel.data.value as? List<Treatment>
    treatments?.let {
      val newTreatment = it[position]
      val intent = Intent(this, EditTreatmentActivity::class.java)
      intent.putExtra("FIELD_ID_INTENT_KEY", viewModel.field.fieldId)
      intent.putExtra("TREATMENT_INTENT_KEY", newTreatment)

      startActivityForResult(intent, 1002)
    }
  }

  // Tabs Delegate
  override fun onTabReselected(tab: TabLayout.Tab?) {
    // ignored
  }

  override fun onTabUnselected(tab: TabLayout.Tab?) {
    // ignored
  }

  override fun onTabSelected(tab: TabLayout.Tab?) {
    tab ?: return
    viewModel.selectedSeason = viewModel.seasons[tab.position]
  }

  // Callback
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only resultCode is checked, not requestCode; a 1002 result is forwarded to the caller, and
    // the treatments are loaded again.
    if (resultCode == 1002) {
      setResult(resultCode, data)
      viewModel.loadData()
    }
  }
}
