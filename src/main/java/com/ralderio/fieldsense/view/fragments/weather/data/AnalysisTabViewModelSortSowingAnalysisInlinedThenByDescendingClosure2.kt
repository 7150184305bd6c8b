/*
 * Tie-break comparator that, on a tie, orders sowing analyses by their state's priority, highest
 * first, since b's priority is compared against a's; priority 3 precedes 1.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.SowingAnalysis

class AnalysisTabViewModelSortSowingAnalysisInlinedThenByDescendingClosure2<T>(private val thenByDescending: Comparator<T>)
    : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenByDescending.compare(a, b)
        if (comp == 0) {
            comp =
                compareValues((b as SowingAnalysis).sowingState.priority,
                    (a as SowingAnalysis).sowingState.priority)
        }
        return comp
    }
}
