/*
 * Primary comparator for threat analyses that checks whether each item's feature key is enabled in
 * the store, comparing b before a so enabled items sort first. Every element must be an
 * IAnalysisItem.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.IAnalysisItem
import com.ralderio.fieldsense.repository.stores.DigitalStore

class AnalysisTabViewModelSortThreatAnalysisInlinedCompareByDescendingClosure<T>(private val digitalStore: DigitalStore) : Comparator<T> {

    // Descending: enabled features come first
    override fun compare(a: T, b: T): Int =
        compareValues(digitalStore.isFeatureEnabled((b as IAnalysisItem).featureDigitalKey),
            digitalStore.isFeatureEnabled((a as IAnalysisItem).featureDigitalKey))
}
