/*
 * Serializable latitude/longitude pair; building it from a null LocationTO leaves both coordinates
 * null.
 */
package com.ralderio.fieldsense.model.realm

import com.ralderio.fieldsense.repository.service.LocationTO
import java.io.Serializable

class Location(): Serializable {
    var latitude: Double? = null
    var longitude: Double? = null

    constructor(locationTO: LocationTO?) : this() {
        this.latitude = locationTO?.latitude
        this.longitude = locationTO?.longitude
    }
}
