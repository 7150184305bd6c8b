package com.ralderio.fieldsense.view.adapters

import android.view.View

/**
 * Forwards presses on the edit season view to the adapter's edit season listener.
 */
internal class FieldOverviewRecyclerViewAdapterSowingOverviewViewHolderClosure(private val adapter: FieldOverviewRecyclerViewAdapter) : View.OnClickListener {
    /**
     * The pressed view is ignored; every press makes the same call.
     */
    override fun onClick(v: View) {
        adapter.editSeasonListener()
    }
}
