/*
 * Tie-break comparator that, when the wrapped comparator ties, orders sowing analyses by title in
 * ascending natural order.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.analysis.SowingAnalysis

class AnalysisTabViewModelSortSowingAnalysisInlinedThenByClosure3<T>(private val thenBy: Comparator<T>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenBy.compare(a, b)
        if (comp == 0) {
            // Titles are resolved through the application instance, so it must be initialised
            // before sorting.
            comp = compareValues((a as SowingAnalysis).getTitle(FieldSenseApplication.instance),
                (b as SowingAnalysis).getTitle(FieldSenseApplication.instance))
        }
        return comp
    }
}
