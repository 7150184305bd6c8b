/*
 * Callback that gets the list index of a tapped treatment card.
 */
package com.ralderio.fieldsense.view.adapters

interface TreatmentsRecylerViewListener {
    fun onCardPressed(position: Int)
}
