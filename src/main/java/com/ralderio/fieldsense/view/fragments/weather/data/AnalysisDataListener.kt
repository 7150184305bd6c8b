/*
 * Reports a tap on an analysis card by section index and row.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

interface AnalysisDataListener {
    fun onCardClicked(section: Int, row: Int)
}
