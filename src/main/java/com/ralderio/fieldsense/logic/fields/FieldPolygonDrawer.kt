/*
 * Draws fields as polygons on a Google map and keeps each polygon it adds in fieldPolygons, tagged
 * with the field's fieldId so the same field is not drawn twice. showFields records the fill
 * setting, then adds a polygon for each field. clear removes every polygon from the map and
 * empties the list. The filled flag is read only when a polygon is created, so changing it does
 * not recolor polygons already shown.
 */
package com.ralderio.fieldsense.logic.fields

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Field
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

/**
 * Handles polygon drawing management for a [Field] for the [GoogleMap] element.
 */
class FieldPolygonDrawer {

    private var filled = true
    val fieldPolygons = ArrayList<Polygon>()

    /**
     * Check if a field is already added to the map
     */
    private fun isFieldOnMap(field: Field): Polygon? {
        for (polygon in fieldPolygons) {
            // The tag is cast to Long because showField stores fieldId there, and polygons without
            // a tag are skipped.
            if (polygon.tag != null && polygon.tag as Long == field.fieldId) {
                return polygon
            }
        }
        return null
    }

    /**
     * Start drawing a field's polygon.
     */
    fun showField(field: Field?, googleMap: GoogleMap): Polygon? {
        if (field == null) return null
        // Returns null both for a missing field and for one already drawn, so the result does not
        // tell the two cases apart.
        if (isFieldOnMap(field) != null) return null

        return googleMap.addPolygon(
                PolygonOptions()
                        .addAll(field.polygon?.getLatLngs())
                        .visible(true)
                        .fillColor(if (filled) FILL_COLOR else Color.TRANSPARENT)
                        .strokeWidth(BORDER_STROKE)
                        .zIndex(POLYGON_Z_INDEX)
                        .strokeColor(ContextCompat.getColor(FieldSenseApplication.instance.applicationContext,
                                DEFAULT_STROKE_COLOR))
        ).apply {
            tag = field.fieldId
            fieldPolygons.add(this)
        }
    }

    /**
     * Draws all fields.
     */
    fun showFields(googleMap: GoogleMap, fields: List<Field>, filled: Boolean) {
        this.filled = filled
        // When the number of drawn polygons equals the list size, nothing is added, even if the
        // drawn polygons belong to other fields.
        if (fieldPolygons.size == fields.size) return
        fields.forEach {
            showField(it, googleMap)
        }
    }

    /**
     * Clear the map from polygons.
     */
    fun clear() {
        fieldPolygons.forEach {
            it.remove()
        }
        fieldPolygons.clear()
    }

    companion object {
        // The default color for borders is yellow.
        private const val DEFAULT_STROKE_COLOR = R.color.md_yellow_500
        /**
         * White at alpha 90 of 255, so the fill is translucent and the map shows through.
         */
        private val FILL_COLOR = Color.argb(90, 255, 255, 255)
        private const val BORDER_STROKE = 3F
        private const val POLYGON_Z_INDEX = 1F
    }
}
