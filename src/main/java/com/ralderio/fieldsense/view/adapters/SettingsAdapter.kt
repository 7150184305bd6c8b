/*
 * Renders a mixed settings list in a RecyclerView, picking one of four row layouts from each
 * item's runtime class. getItemViewType maps each item to a ViewType code, onCreateViewHolder
 * inflates the layout and holder for that code, and onBindViewHolder dispatches on the holder's
 * code to a bind method that casts items[position] to the matching model. Taps on tabs, buttons
 * and cells go back to the listener as adapter positions, not as the model objects. The items list
 * can be reassigned from outside.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.viewmodel.SettingsButtonModel
import com.ralderio.fieldsense.viewmodel.SettingsCellModel
import com.ralderio.fieldsense.viewmodel.SettingsHeaderModel
import com.ralderio.fieldsense.viewmodel.SettingsTabLayoutModel
import com.google.android.material.tabs.TabLayout

/**
 * Any item that is not a header, tab layout or button model is bound as a cell, so it must be a
 * SettingsCellModel or its bind throws ClassCastException.
 */
class SettingsAdapter(
    private val activity: Activity,
    var items: List<Any>,
    private val listener: SettingsRecylerViewListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes are produced by getItemViewType and consumed by onCreateViewHolder and
     * onBindViewHolder, so the three must agree on each value.
     */
    enum class ViewType(val type: Int) {
        HEADER(0),
        ITEM_TAB_LAYOUT(1),
        ITEM_BUTTON(2),
        ITEM_CELL(3)
    }

    /**
     * Every code other than 0, 1 and 2 gets the cell layout, matching the cell fallback in
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.HEADER.type) {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.settings_header_list_item, parent, false)
            SettingsHeaderViewHolder(rootView)
        } else if (viewType == ViewType.ITEM_TAB_LAYOUT.type) {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.settings_tab_layout_list_item, parent, false)
            SettingsTabLayoutViewHolder(rootView)
        } else if (viewType == ViewType.ITEM_BUTTON.type) {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.settings_center_button_list_item, parent, false)
            SettingsButtonViewHolder(rootView)
        } else {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.settings_cell_list_item, parent, false)
            SettingsCellViewHolder(rootView)
        }
    }

    /**
     * An item of any other class, for example a String, yields ITEM_CELL (3).
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        return if (item is SettingsHeaderModel) {
            ViewType.HEADER.type
        } else if (item is SettingsTabLayoutModel) {
            ViewType.ITEM_TAB_LAYOUT.type
        } else if (item is SettingsButtonModel) {
            ViewType.ITEM_BUTTON.type
        } else {
            ViewType.ITEM_CELL.type
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Dispatching on holder.itemViewType instead of re-checking the item relies on the holder
     * having been created for the code getItemViewType returned at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = holder.itemViewType

        if (itemViewType == ViewType.HEADER.type) {
            bindHeaderViewHolder(holder as SettingsHeaderViewHolder, position)
        } else if (itemViewType == ViewType.ITEM_TAB_LAYOUT.type) {
            bindItemTabLayoutViewHolder(holder as SettingsTabLayoutViewHolder, position)
        } else if (itemViewType == ViewType.ITEM_BUTTON.type) {
            bindItemButtonViewHolder(holder as SettingsButtonViewHolder, position)
        } else {
            bindItemCellViewHolder(holder as SettingsCellViewHolder, position)
        }
    }

    private fun bindHeaderViewHolder(holder: SettingsHeaderViewHolder, position: Int) {
        holder.titleTextView.text = (items[position] as SettingsHeaderModel).title
    }

    /**
     * A recycled holder still carries the tabs and listener of the row it showed before, so every
     * bind rebuilds them from scratch.
     */
    private fun bindItemTabLayoutViewHolder(holder: SettingsTabLayoutViewHolder, position: Int) {
        val item = items[position] as SettingsTabLayoutModel
        val tabsList = arrayListOf<TabLayout.Tab>()

        holder.titleTextView.text = item.title

        // Clearing the listener before rebuilding keeps the tab changes below from reaching a
        // listener left by an earlier bind.
        holder.tabLayout.clearOnTabSelectedListeners()
        holder.tabLayout.removeAllTabs()

        for (i in item.tabTitles.indices) {
            val tab = holder.tabLayout.newTab()
            // The tag holds the tab's index, which onTabSelected casts back to Int and reports.
            tab.tag = i
            tab.setCustomView(R.layout.custom_tab)
            val tabLabel = tab.customView as? TextView
            tabLabel?.apply {
                typeface = boldFont
                textAlignment = View.TEXT_ALIGNMENT_CENTER

                // Only the selected tab's label is white; the listener added below recolours
                // labels as the selection moves.
                if (item.selectedIndex == i)
                    setTextColor(activity.getColor(R.color.white))
                else setTextColor(activity.getColor(R.color.black))

                text = item.tabTitles[i]
            }
            tabsList.add(tab)
            holder.tabLayout.addTab(tab)
        }

        // selectedIndex must be a valid index into tabTitles. With three titles, an index of 3
        // throws IndexOutOfBoundsException, and an empty tabTitles list always throws here.
        holder.tabLayout.selectTab(tabsList[item.selectedIndex])

        // The listener is attached after selectTab, so the selection set while binding is not
        // reported as a user change.
        holder.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val label = tab?.customView as? TextView
                label?.setTextColor(activity.getColor(R.color.white))
                // The reported position is the one captured when this row was bound.
                tab?.let { listener.onTabLayoutChanged(position, tab.tag as Int) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val label = tab?.customView as? TextView
                label?.setTextColor(activity.getColor(R.color.black))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun bindItemButtonViewHolder(holder: SettingsButtonViewHolder, position: Int) {
        holder.button.text = (items[position] as SettingsButtonModel).title
        // Only the bound position is reported; the button title is not passed on.
        holder.button.setOnClickListener { listener.onButtonPressed(position) }
    }

    private fun bindItemCellViewHolder(holder: SettingsCellViewHolder, position: Int) {
        holder.titleTextView.text = (items[position] as SettingsCellModel).title
        // The whole cell layout is the click target, not only the title text.
        holder.layout.setOnClickListener { listener.onCellPressed(position) }
    }

    inner class SettingsHeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleTextView: TextView = mView.findViewById<TextView>(R.id.settings_header_textview)

        init {
            // The typeface is set once when the holder is created, because it does not vary
            // between items.
            titleTextView.typeface = regularFont
        }
    }

    inner class SettingsTabLayoutViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleTextView: TextView = mView.findViewById<TextView>(R.id.settings_tab_layout_textview)
        val tabLayout: TabLayout = mView.findViewById<TabLayout>(R.id.settings_tab_layout)

        init {
            titleTextView.typeface = regularFont
        }
    }

    inner class SettingsButtonViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val button: Button = mView.findViewById<Button>(R.id.settings_center_button)

        init {
            button.typeface = regularFont
        }
    }

    inner class SettingsCellViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val layout: ConstraintLayout = mView.findViewById<ConstraintLayout>(R.id.settings_cell_layout)
        val titleTextView: TextView = mView.findViewById<TextView>(R.id.settings_cell_textview)

        init {
            titleTextView.typeface = regularFont
        }
    }
}
