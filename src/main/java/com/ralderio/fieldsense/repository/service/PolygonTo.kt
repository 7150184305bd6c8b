/*
 * Holds optional polygon coordinates as doubles in arrays nested three levels deep.
 */
package com.ralderio.fieldsense.repository.service

data class PolygonTo(
        val coordinates: Array<Array<Array<Double>>>? = null
)
