/*
 * Tie-break comparator that, on a tie, orders threat analyses by progress, greatest first: pests
 * report progress towards their next threshold, and any other item is cast to FungusAnalysis and
 * uses its progress field.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.PestAnalysis

class AnalysisTabViewModelSortThreatAnalysisInlinedThenByDescendingClosure3<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenByDescending.compare(a, b)
        if (comp == 0) {
            val aProg = if (b is PestAnalysis) b.getProgressTowardsNextThreshold()
                else (b as FungusAnalysis).progress
            val bProg = if (a is PestAnalysis) a.getProgressTowardsNextThreshold()
                else (a as FungusAnalysis).progress
            // aProg comes from b and bProg from a, so b's progress is compared first and higher
            // progress sorts earlier.
            comp = compareValues(aProg, bProg)
        }
        return comp
    }
}
