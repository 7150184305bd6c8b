/*
 * Tie-break comparator that defers to the wrapped comparator and, only on a tie, orders sowing
 * analyses by whether the current temperature meets the crop's optimal condition.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import com.ralderio.fieldsense.model.analysis.MeasurementDirection
import com.ralderio.fieldsense.model.analysis.SowingAnalysis

class AnalysisTabViewModelSortSowingAnalysisInlinedThenByClosure<T>(private val thenBy: Comparator<T>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        var comp = thenBy.compare(a, b)
        if (comp == 0) {
            // Whether the current temperature lies on the optimal side for sowing
            val aTemp = (a as SowingAnalysis).currentTemperature ?: 0f
            val aIsConditionMet =
                if (a.cropSowing.measurementDirection == MeasurementDirection.OVER) aTemp >= a.cropSowing.optimalTemperature
                else aTemp < a.cropSowing.optimalTemperature
            val bTemp = (b as SowingAnalysis).currentTemperature ?: 0f
            val bIsConditionMet =
                if (b.cropSowing.measurementDirection == MeasurementDirection.OVER) bTemp >= b.cropSowing.optimalTemperature
                else bTemp < b.cropSowing.optimalTemperature
            // Boolean order is ascending, so items meeting the condition come after those that
            // don't; with optimum 10 and current 12, OVER gives true and UNDER gives false, so the
            // UNDER item sorts first.
            comp = compareValues(aIsConditionMet, bIsConditionMet)
        }
        return comp
    }
}
