/*
 * Two seasons, each tied to a string resource for its name.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.R

enum class Season (
    val res: Int
) {
    SPRING(R.string.season__spring),
    WINTER(R.string.season__winter)
}
