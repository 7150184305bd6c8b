/*
 * Converts a stations response into WeatherStation models, one per device, and keeps only the
 * stations whose status is INITIALIZING or OPERATIONAL.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.enums.StationStatus
import com.ralderio.fieldsense.model.realm.WeatherStation
import io.reactivex.functions.Function

internal object TychoClientGetAllStationsClosure : Function<WeatherStationsResponse, List<WeatherStation>> {
    override fun apply(t: WeatherStationsResponse): List<WeatherStation> {
        val devices = t.devices
        val stations = ArrayList<WeatherStation>()
        for (data in devices) {
            stations.add(WeatherStation(data))
        }
        // Stations with any other status are dropped, and an empty devices list gives an empty
        // result.
        return stations.filter { it.status == StationStatus.INITIALIZING || it.status == StationStatus.OPERATIONAL}
    }
}
