/*
 * Holds a rectangular area as four Double edges and converts it to a map LatLngBounds through
 * PolygonUtils; the empty constructor leaves every edge at 0.0.
 */
package com.ralderio.fieldsense.model.realm

import com.ralderio.fieldsense.utils.PolygonUtils
import com.google.android.gms.maps.model.LatLngBounds

import java.io.Serializable

open class Bounds : Serializable {

    constructor()

    constructor(north: Double, east: Double, south: Double, west: Double) {
        this.north = north
        this.east = east
        this.south = south
        this.west = west
    }

    fun getLatLngBounds(): LatLngBounds {
        return PolygonUtils.getLatLngBoundsFromBounds(this)
    }

    var north: Double = 0.0
    var east: Double = 0.0
    var south: Double = 0.0
    var west: Double = 0.0

}
