/*
 * Stores a note's outline in two interchangeable forms, a list of [lat, lng] arrays and a WKT
 * string, and fills whichever is missing from the other when it is read. The full constructor
 * computes the WKT copy at once, while the empty constructor leaves both null.
 */
package com.ralderio.fieldsense.model.realm

import com.ralderio.fieldsense.model.parsers.ArrayParser
import com.ralderio.fieldsense.model.parsers.WktParser
import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

open class Note : Serializable {

    var id: Long = 0
    private var polygon: List<Array<Double>>? = null
    private var realmPolygon: String? = null
    var text: String? = null
    var type: String? = null
    var createDate: String? = null
        private set
    var date: String? = null
        private set
    var fieldId: Long? = 0
        private set
    var href: String? = null

    fun getLatLngs(): List<LatLng> {
        return ArrayParser.doubleArrayListToLatLngs(getPolygon())
    }

    fun getPolygon(): List<Array<Double>>? {
        // Rebuilds the array form from the WKT string only when the arrays are absent, then
        // returns the cached list on later calls.
        if (polygon == null && realmPolygon != null) {
            polygon = ArrayParser.latLngsToDoubleArrayList(WktParser.latLngListFromPolygonWkt(getRealmPolygon()))
        }
        return polygon
    }

    private fun getRealmPolygon(): String? {
        if (realmPolygon == null && polygon != null) {
            // getLatLngs reads the non-null array form here, so this never loops back into WKT
            // parsing.
            realmPolygon = WktParser.latLngListToPolygonWkt(getLatLngs())
        }
        return realmPolygon
    }

    fun setDateString(date: String?) {
        this.date = date
    }

    constructor()

    constructor(id: Long, polygon: List<Array<Double>>?, type: String?, text: String?, createDate: String?, date: String?, fieldId: Long?, href: String?) {
        this.id = id
        this.polygon = polygon
        this.text = text
        this.type = type
        this.createDate = createDate
        this.date = date
        this.fieldId = fieldId
        this.href = href
        // Runs after polygon is assigned so the WKT copy is derived from it; a null polygon leaves
        // both forms null.
        this.realmPolygon = getRealmPolygon()
    }

}
