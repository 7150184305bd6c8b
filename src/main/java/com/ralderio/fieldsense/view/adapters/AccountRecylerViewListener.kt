/*
 * Callback the account list uses to report a tapped farm; the farm may be null.
 */
package com.ralderio.fieldsense.view.adapters

import com.ralderio.fieldsense.model.realm.Farm

interface AccountRecylerViewListener {
    fun onCardViewClicked(farm: Farm?)
}
