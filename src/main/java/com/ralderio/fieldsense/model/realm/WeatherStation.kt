/*
 * Models a station built from WeatherStationWithData, holding its identity, dates, location and
 * latest Reading. Display name, alias presence and a fallback position are read through a new
 * SettingsParser keyed by label, so label must be set before those calls. getLatLngForStation
 * prefers the station's own coordinates and falls back to a user-set position.
 */
package com.ralderio.fieldsense.model.realm

import com.ralderio.fieldsense.model.enums.StationStatus
import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import com.ralderio.fieldsense.repository.service.WeatherStationWithData
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class WeatherStation(): Serializable  {
    var claimedSince  : String? = null
    var dataStart : String? = null
    var location: Location? = null
    var current: Reading? = null
    /**
     * id and label are assigned only in the secondary constructor; after the no-arg constructor,
     * reading either throws UninitializedPropertyAccessException.
     */
    lateinit var id: String
    lateinit var label : String
    var status : StationStatus? = null
        private set

    // Convenience

    fun hasData(): Boolean {
        return current != null
    }

    fun getDeviceLocation(): Location? {
        // Only latitude is checked, so the returned location may still lack a longitude.
        if (!(location?.latitude == null)) {
            return location;
        }
        return null
    }

    fun getDeviceName(): String {
        val parser = SettingsParser()
        return parser.getWeatherStationAlias(label)
    }

    fun hasAlias(): Boolean {
        val parser = SettingsParser()
        return null != parser.getWeatherStationAliasIfAvailable(label)
    }

    fun getLatLngForStation(): LatLng? {

        location?.let{

            // Both coordinates are needed; if either is missing the user-defined position, or
            // null, is returned instead.
            if(it.latitude != null && it.longitude != null)
                return LatLng(it.latitude!!, it.longitude!!)
            else
                return getCustomLatLngForStation()
        }

        return getCustomLatLngForStation()
    }

    private fun getCustomLatLngForStation(): LatLng? {
        // Check if location was set by user
        val parser = SettingsParser()
        val LatLng = parser.getWeatherStationLocation(label)

        if (LatLng != null) {
            return LatLng
        }

        return null
    }

    constructor(transferObject : WeatherStationWithData ) : this() {
        val readingTo = transferObject.current
        this.id = transferObject.id
        this.label = transferObject.label
        this.claimedSince = transferObject.claimedSince
        this.dataStart = transferObject.dataStart
        this.location = Location(transferObject.location)
        // A missing reading leaves current null, which makes hasData return false.
        this.current = if (readingTo != null) Reading(readingTo) else null
        // The status is upper-cased before valueOf, which throws for an unknown name; a null
        // status leaves status null.
        transferObject.status?.let { this.status = StationStatus.valueOf(it.toUpperCase()) }
    }

}
