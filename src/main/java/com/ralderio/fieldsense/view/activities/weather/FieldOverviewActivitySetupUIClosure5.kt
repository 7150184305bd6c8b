/*
 * A span lookup that gives every grid position the same span size, fixed when it is constructed.
 */
package com.ralderio.fieldsense.view.activities.weather

import androidx.recyclerview.widget.GridLayoutManager

class FieldOverviewActivitySetupUIClosure5 internal constructor(private val defaultSpanSize: Int) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return defaultSpanSize
    }
}
