/*
 * Holds one latitude and longitude pair as plain double values.
 */
package com.ralderio.fieldsense.repository.service

data class LocationTO(
        val latitude: Double,
        val longitude: Double)
