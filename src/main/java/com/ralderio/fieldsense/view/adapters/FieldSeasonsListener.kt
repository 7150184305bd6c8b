/*
 * Callback that receives the integer position of a clicked view through onViewClicked.
 */
package com.ralderio.fieldsense.view.adapters

interface FieldSeasonsListener {
    fun onViewClicked(position: Int)
}
