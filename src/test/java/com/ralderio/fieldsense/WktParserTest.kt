/*
 * Checks WktParser's round trip between LatLng lists and polygon WKT, and that a Note given null
 * or an empty list as its second argument yields no points.
 */
package com.ralderio.fieldsense

import com.google.android.gms.maps.model.LatLng
import com.ralderio.fieldsense.model.parsers.WktParser
import com.ralderio.fieldsense.model.realm.Note
import org.junit.Assert.assertEquals
import org.junit.Test

class WktParserTest {

    @Test
    fun polygonWktKeepsLongitudeFirstAndRoundTrips() {
        val latLngs = listOf(LatLng(56.1, 10.2), LatLng(56.2, 10.3), LatLng(56.1, 10.4))
        val wkt = WktParser.latLngListToPolygonWkt(latLngs)
        // Each pair is written longitude first: LatLng(56.1, 10.2) becomes "10.2 56.1".
        assertEquals("POLYGON((10.2 56.1,10.3 56.2,10.4 56.1))", wkt)
        // Lowercased text with a space after each comma still parses back to the same points, and
        // null parses to an empty list.
        assertEquals(latLngs, WktParser.latLngListFromPolygonWkt(wkt.toLowerCase().replace(",", ", ")))
        assertEquals(emptyList<LatLng>(), WktParser.latLngListFromPolygonWkt(null))
    }

    @Test
    fun aNoteWithoutAPolygonOrWithAnEmptyOneHasNoPoints() {
        assertEquals(emptyList<LatLng>(), Note(1, null, "BUG", "", null, null, 1, null).getLatLngs())
        assertEquals(emptyList<LatLng>(), Note(2, emptyList(), "BUG", "", null, null, 1, null).getLatLngs())
    }
}
