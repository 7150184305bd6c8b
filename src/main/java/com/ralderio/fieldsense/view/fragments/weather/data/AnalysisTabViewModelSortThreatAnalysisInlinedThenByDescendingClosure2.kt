/*
 * Tie-break comparator that, on a tie, orders threat analyses by risk severity, highest first.
 * Items that are not PestAnalysis must be FungusAnalysis, or the cast throws.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.PestAnalysis

class AnalysisTabViewModelSortThreatAnalysisInlinedThenByDescendingClosure2<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenByDescending.compare(a, b)
        if (comp == 0) {
            // Pests use the risk of their current threshold, everything else is a fungus
            val aSev = if (b is PestAnalysis) b.currentThreshold?.risk?.severity
                else (b as FungusAnalysis).currentRisk.severity
            val bSev = if (a is PestAnalysis) a.currentThreshold?.risk?.severity
                else (a as FungusAnalysis).currentRisk.severity
            // compareValues treats null as smallest, so with the swapped arguments an item with
            // null severity sorts after every item that has one.
            comp = compareValues(aSev, bSev)
        }
        return comp
    }
}
