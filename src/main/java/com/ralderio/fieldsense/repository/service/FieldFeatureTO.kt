/*
 * One named feature with its id, geometry and properties, as listed in FieldFeaturesTO.
 */
package com.ralderio.fieldsense.repository.service

data class FieldFeatureTO(
    val type: String,
    val id: String,
    val name: String,
    val geometry: FieldFeatureGeometryTO,
    val properties: GeometryPropertyTO
)
