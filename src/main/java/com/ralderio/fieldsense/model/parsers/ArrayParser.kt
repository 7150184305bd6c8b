/*
 * Converts between map LatLng points and two-element Double arrays ordered latitude then
 * longitude, so outlines can be kept as plain arrays.
 */
package com.ralderio.fieldsense.model.parsers

import com.google.android.gms.maps.model.LatLng

class ArrayParser {

    companion object {
        fun latLngsToDoubleArrayList(latLngList: List<LatLng>): List<Array<Double>> {
            return latLngList.map { arrayOf(it.latitude, it.longitude) }
        }

        /**
         * A null list gives an empty list, and each array must hold at least two values.
         */
        fun doubleArrayListToLatLngs(doubles: List<Array<Double>>?): List<LatLng> {
            return if (doubles != null) {
                doubles.map { LatLng(it[0], it[1]) }
            } else {
                listOf()
            }
        }

    }

}
