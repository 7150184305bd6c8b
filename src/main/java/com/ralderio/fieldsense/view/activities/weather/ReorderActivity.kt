/*
 * Lets the user drag weather stations, received as an array in the intent, into a new order and
 * save it. ReorderViewModel holds the stations and does the saving, the adapter shows them, and
 * ItemTouchHelper moves rows up or down. Dragging starts only through startDragging, because
 * long-press dragging is off. The save button follows the view model's isSavedEnabled LiveData,
 * and saving returns result 200 and closes.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.os.Bundle
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.ReorderViewModel

import kotlinx.android.synthetic.main.activity_reorder.*

class ReorderActivity : BaseActivity() {

    private lateinit var viewModel: ReorderViewModel
    private lateinit var adapter: ReorderRecyclerViewAdapter

    // Rows can be dragged up or down, and swiping is disabled because its directions are 0.
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // The adapter's data moves before the notification, so bound rows match their
            // positions; returning true accepts each step of the drag.
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            adapter.moveItem(from, to)
            adapter.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun isLongPressDragEnabled(): Boolean = false
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reorder)

        val stations = getIntentData()
        // The factory ignores the requested class and builds a ReorderViewModel from the intent's
        // stations; after a configuration change the stored instance is reused instead.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return ReorderViewModel(this@ReorderActivity, stations) as T
            }
        }).get(ReorderViewModel::class.java)

        // setupToolbar reads the title from the view model, so the view model has to exist first.
        setupToolbar()
        setupUI()

        // A null value counts as disabled, and the button is dimmed to half opacity while it is
        // off.
        viewModel.isSavedEnabled().observe(this, Observer { enabled ->
            save_button.isEnabled = enabled == true
            save_button.alpha = if (enabled == true) 1.0f else 0.5f
        })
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

    // Long-press dragging is disabled, so this is the only way a drag begins.
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    // A missing or non-array extra gives an empty list, and any element that is not a
    // WeatherStation is dropped.
    private fun getIntentData(): List<WeatherStation> =
        (intent.getSerializableExtra("weatherStations") as? Array<*>)?.filterIsInstance<WeatherStation>() ?: emptyList()

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(ContextCompat.getDrawable(this@ReorderActivity, R.drawable.ic_close_black))
        }
        title_textview.typeface = semiBoldFont
        title_textview.text = viewModel.getTitle()
    }

    private fun setupUI() {
        adapter = ReorderRecyclerViewAdapter(this, viewModel)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        itemTouchHelper.attachToRecyclerView(recycler_view)

        save_button.typeface = boldFont
        save_button.text = getString(R.string.general__save)
        // Starts disabled, and the isSavedEnabled observer turns it on later.
        save_button.isEnabled = false
        save_button.setOnClickListener {
            // Saves through the view model, then returns result 200 and closes.
            viewModel.save()
            setResult(200)
            finish()
        }
    }
}
