/*
 * Maps field transfer objects to Field models, building each field's polygon and bounds along the
 * way, and keeps the time of the last non-empty mapping in a shared lastUpdated property.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.realm.Bounds
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.Polygon
import java.util.Date

object KanisaMapper {
    /**
     * Null until toFields first returns at least one field; shared by every caller because the
     * object is a singleton.
     */
    var lastUpdated: Date? = null

    private fun toBounds(boundsTo: BoundsTo): Bounds {
        return Bounds(boundsTo.north, boundsTo.east, boundsTo.south, boundsTo.west)
    }

    private fun toPolygon(polygonTo: PolygonTo): Polygon {
        val polygon = Polygon()
        // The coordinates are forced non-null, so a polygon transfer object without coordinates
        // throws a NullPointerException.
        polygon.setCoordinates(polygonTo.coordinates!!)
        return polygon
    }

    private fun toField(fieldTo: FieldTo): Field {
        return Field(fieldTo.fieldId,
            fieldTo.seasonId,
            fieldTo.deviceId,
            fieldTo.mef,
            fieldTo.name,
            toPolygon(fieldTo.polygon),
            toBounds(fieldTo.bounds),
            fieldTo.size,
            fieldTo.crop,
            fieldTo.sowing,
            fieldTo.status,
            fieldTo.bundle)
    }

    fun toFields(fieldTos: List<FieldTo>): List<Field> {
        val result = ArrayList<Field>()
        for (fieldTo in fieldTos) {
            result.add(toField(fieldTo))
        }
        // An empty input leaves lastUpdated at its previous value.
        if (result.isNotEmpty()) {
            lastUpdated = Date()
        }
        return result
    }
}
