/*
 * Keeps a polygon's coordinates as nested GeoJSON-style arrays alongside their Gson JSON string,
 * parsing the string lazily, and computes the outline's centroid. setCoordinates fills both forms
 * together; getLatLngs reads only the first ring, and the centroid works from that ring.
 */
package com.ralderio.fieldsense.model.realm

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import java.io.Serializable

open class Polygon : Serializable {

    private var coordinates: Array<Array<Array<Double>>>? = null
    private var coordinatesString: String? = null

    fun getLatLngs(): List<LatLng> {
        getCoordinates()?.let {
            // Positions are [longitude, latitude], so [10.0, 55.0] becomes LatLng(55.0, 10.0);
            // rings after the first are ignored.
            return if (it.isNotEmpty()) it[0].map { LatLng(it[1], it[0]) }.toMutableList() else mutableListOf()
        }
        return listOf()
    }

    private fun getCoordinates() = run {
        if (coordinates == null) coordinates = Gson().fromJson(coordinatesString, Array<Array<Array<Double>>>::class.java)
        coordinates
    }

    fun setCoordinates(coordinates: Array<Array<Array<Double>>>) {
        this.coordinates = coordinates
        this.coordinatesString = Gson().toJson(coordinates)
    }

    /**
     * Returns the signed area of a simple polygon
     * (automatically closes polygon)
     */
    private fun area(arr: List<LatLng>): Double {
        val n = arr.size
        var a = 0.0
        var j = n - 1
        for (i in 0 until n) {
            val a1 = arr[i]
            val a2 = arr[j]
            // Shoelace term pairing each vertex with the previous one; j starts at the last vertex
            // so the closing edge is included.
            a += a1.latitude * a2.longitude - a1.longitude * a2.latitude
            j = i
        }
        return a / 2
    }

    /**
     * Returns the centroid of a simple polygon
     * (automatically closes polygon)
     */
    fun centroid(): LatLng {
        val n = getLatLngs().size
        var cx = 0.0
        var cy = 0.0
        var j = n - 1
        for (i in 0 until n) {
            val p1 = getLatLngs()[i]
            val p2 = getLatLngs()[j]
            val f = p1.latitude * p2.longitude - p2.latitude * p1.longitude
            val lngF = f * (p1.latitude + p2.latitude)
            val latF = f * (p1.longitude + p2.longitude)
            cx += lngF
            cy += latF
            j = i
        }
        // The summed terms are divided by six times the signed area, so the sign cancels and
        // either winding gives the same point; a zero-area outline yields NaN or infinite
        // coordinates.
        val areaVal = area(getLatLngs()) * 6
        return LatLng(cx / areaVal, cy / areaVal)
    }

}
