/*
 * Geometry of a field feature: a type string plus coordinates nested four levels deep.
 */
package com.ralderio.fieldsense.repository.service

/**
 * The innermost level is Array<Double>, which data class equality compares by reference, not by
 * content.
 */
data class FieldFeatureGeometryTO(
    val type: String,
    val coordinates: List<List<List<Array<Double>>>>
)
