/*
 * Holds the mutable north, south, west and east edges of a region.
 */
package com.ralderio.fieldsense.model.weather

data class RegionBounds(var north: Double, var south: Double, var west: Double, var east: Double)
