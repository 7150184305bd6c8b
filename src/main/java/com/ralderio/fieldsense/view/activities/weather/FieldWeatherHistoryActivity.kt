/*
 * Shows the weather history for one field and one weather station. onCreate reads both ids from
 * the launching intent and looks them up in the in-memory stores. It fills the toolbar title and
 * subtitle with the field's and station's names, then puts a HistoryTabFragment built from the
 * same ids into the container. The toolbar's close icon finishes the activity through
 * onOptionsItemSelected.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.fragments.weather.data.HistoryTabFragment
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

import kotlinx.android.synthetic.main.activity_field_weather_history.*

class FieldWeatherHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_field_weather_history)

        setSupportActionBar(field_weather_history_toolbar)

        //Get data from intent while checking for correctness
        val fieldId = intent.getLongExtra("FIELD_ID_INTENT_KEY", -1)
        val stationId = intent.getStringExtra("DEVICE_ID_INTENT_KEY")
        // -1 is the default returned when the field id extra is absent, so it marks a missing id,
        // and a missing station extra gives null; in either case the activity finishes before any
        // lookup.
        if(fieldId == -1L || stationId == null) {
            //something went wrong
            finish()
            return
        }

        // If either lookup finds nothing, onCreate returns without calling finish, so the activity
        // stays open with its layout and toolbar but with no title text and no fragment.
        val station = WeatherStationStore.instance.allStations.find { it.id == stationId } ?: return
        val field = FieldStore.instance.fields.find { it.fieldId == fieldId } ?: return

        //Setup toolbar
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(false)
            // The built-in title is hidden, so the names go into the layout's own title and
            // subtitle text views, and the up indicator is drawn as a close icon.
            setHomeAsUpIndicator(ContextCompat.getDrawable(this@FieldWeatherHistoryActivity, R.drawable.ic_close_black))
            title_textview.typeface = semiBoldFont
            title_textview.text = field.getFieldName()
            subtitle_textview.visibility = View.VISIBLE
            subtitle_textview.typeface = regularFont
            subtitle_textview.text = station.getDeviceName()
        }

        //Add history fragment
        supportFragmentManager.beginTransaction().replace(R.id.field_weather_history_fragment_container, HistoryTabFragment.newInstance(stationId, fieldId)).commit()
    }

    // The home button ends the activity with finish instead of navigating up to a parent; all
    // other items fall through to the base handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
