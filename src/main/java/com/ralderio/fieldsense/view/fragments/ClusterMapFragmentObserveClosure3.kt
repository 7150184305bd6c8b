/*
 * Reacts to the field list delivered for the cluster map. A non-empty list is drawn and zoomed to
 * once the loader has been visible for at least two seconds since startDate, and then the loader
 * is dismissed. An empty list dismisses the loader at once and shows the no-fields message.
 */
package com.ralderio.fieldsense.view.fragments

import android.os.Handler

import androidx.lifecycle.Observer

import com.ralderio.fieldsense.model.realm.Field

import java.util.Date

internal class ClusterMapFragmentObserveClosure3(private val fragment: ClusterMapFragment,
                                        private val startDate: Date): Observer<List<Field>> {
    /**
     * Called when the data is changed.
     * @param fields  The new data
     */
    override fun onChanged(fields: List<Field>) {
        if (fields.isNotEmpty()) {
            val elapsedTime = Date().time - startDate.time
            // Keep the loader visible for at least two seconds
            val diff = 2000 - elapsedTime
            var waitTime = diff
            // The wait is the remainder of the two seconds. For example, 500 ms elapsed gives a
            // 1500 ms wait, and 3000 ms elapsed gives -1000, which is clamped to 0.
            if (diff < 0) {
                waitTime = 0
            }

            val handler = Handler()
            // Drawing and dismissing are both posted together, so the loader stays up until the
            // items have been created.
            handler.postDelayed({
                fragment.createAndZoomToClusteredItems(fields)
                fragment.loader?.dismiss()
            }, waitTime)
        } else {
            fragment.loader?.dismiss()
            fragment.showNoFieldsFound()
        }
    }
}
