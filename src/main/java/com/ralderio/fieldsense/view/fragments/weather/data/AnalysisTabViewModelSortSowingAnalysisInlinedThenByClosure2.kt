/*
 * Tie-break comparator that, when the wrapped comparator ties, sorts ascending by stable minus the
 * crop's stability; for example 5 - 3 = 2 precedes 6 - 2 = 4.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.SowingAnalysis

class AnalysisTabViewModelSortSowingAnalysisInlinedThenByClosure2<T>(private val thenBy: Comparator<T>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenBy.compare(a, b)
        if (comp == 0) {
            comp = compareValues((a as SowingAnalysis).stable - a.cropSowing.stability,
                (b as SowingAnalysis).stable - b.cropSowing.stability)
        }
        return comp
    }
}
