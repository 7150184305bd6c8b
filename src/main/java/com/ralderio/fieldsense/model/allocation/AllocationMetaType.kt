/*
 * Lists the allocation kinds, each carrying the string resource id of its displayed label.
 */
package com.ralderio.fieldsense.model.allocation

import com.ralderio.fieldsense.R

enum class AllocationMetaType(val res: Int) {
    FERTILIZING(R.string.variable_rate_maps__fertilizing),
    SPRAYING(R.string.variable_rate_maps__spraying)
}
