package com.ralderio.fieldsense.view.adapters

import android.view.View

/**
 * Forwards presses on the sowing details view to the adapter's sowing details callback.
 */
internal class FieldOverviewRecyclerViewAdapterSowingOverviewViewHolderClosure2(private val adapter: FieldOverviewRecyclerViewAdapter) : View.OnClickListener {
    /**
     * The pressed view is ignored; every press makes the same call.
     */
    override fun onClick(v: View) {
        adapter.sowingDetailsClicked()
    }
}
