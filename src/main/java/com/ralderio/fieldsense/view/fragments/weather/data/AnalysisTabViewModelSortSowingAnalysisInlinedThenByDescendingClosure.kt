/*
 * Tie-break comparator that on a tie puts valid sowing analyses before invalid ones, because b's
 * isValid is compared against a's.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.SowingAnalysis

class AnalysisTabViewModelSortSowingAnalysisInlinedThenByDescendingClosure<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenByDescending.compare(a, b)
        if (comp == 0) {
            comp =
                compareValues((b as SowingAnalysis).isValid(),
                    (a as SowingAnalysis).isValid())
        }
        return comp
    }
}
