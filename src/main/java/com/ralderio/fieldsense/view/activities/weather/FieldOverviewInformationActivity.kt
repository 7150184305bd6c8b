/*
 * Shows a closable information screen with a close icon in the toolbar, a fixed title and
 * description, and a grid of items from FieldOverviewInformationRecyclerViewAdapter. The toolbar's
 * home button behaves like back. The grid uses the same column resource and single-span layout as
 * the season grid in the field editor.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.adapters.FieldOverviewInformationRecyclerViewAdapter
import com.ralderio.fieldsense.view.extras.WrappedLinearLayoutManager
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont

class FieldOverviewInformationActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_field_overview_information)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The home button shows a close icon instead of the up arrow, and the title and subtitle
        // come from string resources rather than the action bar title.
        this.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(ContextCompat.getDrawable(this@FieldOverviewInformationActivity, R.drawable.ic_close_black))

            findViewById<TextView>(R.id.title_textview)?.apply { typeface = semiBoldFont }
            findViewById<TextView>(R.id.title_textview)?.apply { text = getString(R.string.field_overview_information__indicator) }
            findViewById<TextView>(R.id.subtitle_textview)?.apply { typeface = regularFont }
            findViewById<TextView>(R.id.subtitle_textview)?.apply { text = getString(R.string.field_overview_information__description) }
        }
        setupUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's close icon arrives as android.R.id.home and is handled like the back key,
        // while other items go to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupUI() {
        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            // No data is passed in, so the adapter is built from the activity alone.
            adapter = FieldOverviewInformationRecyclerViewAdapter(this@FieldOverviewInformationActivity)
        }

        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            // With a span size of 1 every item fills one column, so a column count of 2 gives two
            // items per row.
            val columns = resources.getInteger(R.integer.weather_summary_columns)

            layoutManager = WrappedLinearLayoutManager(this@FieldOverviewInformationActivity, columns).apply {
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
}
