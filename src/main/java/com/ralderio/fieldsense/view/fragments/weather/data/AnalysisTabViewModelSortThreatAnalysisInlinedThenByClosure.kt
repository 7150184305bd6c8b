/*
 * Tie-break comparator that, when the wrapped comparator ties, orders threat analyses by title
 * ascending.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.analysis.IAnalysisItem

class AnalysisTabViewModelSortThreatAnalysisInlinedThenByClosure<T>(private val thenBy: Comparator<T>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenBy.compare(a, b)
        if (comp == 0) {
            // Titles come from the application instance, which must be available whenever this
            // sort runs.
            comp = compareValues((a as IAnalysisItem).getTitle(FieldSenseApplication.instance),
                (b as IAnalysisItem).getTitle(FieldSenseApplication.instance))
        }
        return comp
    }
}
