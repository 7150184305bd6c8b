/*
 * Post-processes a WeatherRegion on a new background thread, converting cluster values into
 * display units through UnitConverter, then hands the region to the callback. The sensor type
 * picks at most one conversion branch: temperature medians for the 24h air and soil temperature
 * sensors, wind speed for WIND_AVG, and otherwise precipitation maxima. Clusters are changed in
 * place, and whenever the callback is called its exception argument is null.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.model.weather.WeatherClusterRain
import com.ralderio.fieldsense.model.weather.WeatherClusterTemporal
import com.ralderio.fieldsense.model.weather.WeatherClusterValue
import com.ralderio.fieldsense.model.weather.WeatherRegion
import com.ralderio.fieldsense.utils.UnitConverter
import io.reactivex.functions.Consumer
import timber.log.Timber

internal class TychoClientGetRegionClosure constructor(private val sensor: NetworkSensorType, private val callback: (WeatherRegion?, Exception?) -> Unit): Consumer<WeatherRegion> {
    override fun accept(region: WeatherRegion) {
        // Because the work runs on this new thread, the callback is invoked off the thread that
        // delivered the region.
        Thread(Runnable {
            val converter = UnitConverter.getInstance(FieldSenseApplication.getInstance())
            // Branch order matters: for example, AIRTEMP_24h with temperature conversion off and
            // precipitation conversion on falls through to the third branch, so only
            // WeatherClusterRain clusters are converted.
            if ((sensor == NetworkSensorType.AIRTEMP_24h || sensor == NetworkSensorType.SOILTEMP_24h) && converter.isTemperatureConversionEnabled) {
                for(element in region.clusters)
                    if (element is WeatherClusterTemporal) {
                        val cluster = element
                        // converted medians are written back to the cluster
                        val median = ArrayList<Float>()
                        for (value in cluster.median) {
                            // If convertTemperature returns null, !! throws and ends the thread
                            // before the callback is reached.
                            median.add(converter.convertTemperature(value)!!)
                        }
                        cluster.median = median
                    }
            } else if (sensor == NetworkSensorType.WIND_AVG && converter.isSpeedConversionEnabled) {
                for (element in region.clusters) {
                    // Only WeatherClusterValue clusters have their speed converted here, and other
                    // cluster kinds are left unchanged.
                    if (element is WeatherClusterValue) {
                        val cluster = element
                        cluster.value = converter.convertWindSpeed(cluster.value)
                    }
                }
            } else if (converter.isPrecipitationConversionEnabled) {
                for (element in region.clusters) {
                    Timber.wtf("cluster: " + element)
                    if (element is WeatherClusterRain) {
                        val cluster = element
                        // A new list replaces cluster.max instead of the old list being edited
                        // element by element.
                        val precipitation = ArrayList<Float>()
                        for (value in cluster.max) {
                            Timber.wtf("max: " + value)
                            precipitation.add(converter.convertPrecipitation(value)!!)
                        }
                        cluster.max = precipitation
                    }
                }
            }

            callback(region, null)
        }).start()
    }
}
