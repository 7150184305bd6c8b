/*
 * Turns WKT polygon text into LatLng lists and back, writing each point as longitude then latitude
 * as WKT does, and swapping the order when building LatLng values.
 */
package com.ralderio.fieldsense.model.parsers

import com.google.android.gms.maps.model.LatLng

object WktParser {

    fun latLngListFromPolygonWkt(inputString: String?): List<LatLng> {
        return if (inputString == null) {
            listOf()
        } else {
            // Uppercasing lets a lowercase prefix match; after the wrappers are stripped and ", "
            // is tightened to ",", "POLYGON((10 55, 11 56))" becomes "10 55,11 56".
            val polygonString = inputString.toUpperCase()
                .replace(POLYGON_PREFIX, "")
                .replace(POLYGON_PREFIX, "")
                .replace(POLYGON_SUFFIX, "")
                .replace(", ", ",")
            val points = polygonString.split(",".toRegex()).dropLastWhile { it.isEmpty() }

            //Parsing the points and creating LatLon.
            val latLngList = ArrayList<LatLng>()
            for (point in points) {
                val coords = point.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                // Each point is "x y", so "10 55" gives LatLng(55.0, 10.0); a point with fewer
                // than two parts throws.
                latLngList.add(LatLng(coords[1].toDouble(), coords[0].toDouble()))
            }

            latLngList
        }
    }

    fun latLngListToPolygonWkt(latLngs: List<LatLng>): String {
        val sb = StringBuilder()

        for (latLng in latLngs) {
            sb.append(latLng.longitude).append(" ").append(latLng.latitude).append(",")
        }

        // Drops the trailing comma, and an empty list yields "POLYGON(())".
        if (sb.isNotEmpty()) sb.deleteCharAt(sb.length-1)

        return POLYGON_PREFIX + sb + POLYGON_SUFFIX
    }

    private const val POLYGON_PREFIX = "POLYGON(("
    private const val POLYGON_SUFFIX = "))"

}
