/*
 * Immutable holder for north, east, south and west bounds as doubles.
 */
package com.ralderio.fieldsense.repository.service

data class BoundsTo(
    val north: Double,
    val east: Double,
    val south: Double,
    val west: Double,
)
