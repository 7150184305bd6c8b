/*
 * Holds one weather snapshot built from a ReadingResponse, converting temperatures, wind speeds
 * and precipitation through UnitConverter into the user's chosen units while copying pressure and
 * UV unchanged. The companion maps each SensorDataType to the matching Float? property, so callers
 * can get or set a sensor value generically without naming the field.
 */
package com.ralderio.fieldsense.model.realm

import android.content.Context
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.enums.PressureTrend
import com.ralderio.fieldsense.model.enums.WindDirection
import com.ralderio.fieldsense.model.weather.SensorDataType
import com.ralderio.fieldsense.repository.service.ReadingResponse
import com.ralderio.fieldsense.utils.UnitConverter
import java.io.Serializable
import kotlin.reflect.KMutableProperty1
import org.joda.time.DateTime

class Reading(): Serializable {
    var timestamp: Long = 0

    var humidity: Float? = null
    var airTemp : Float? = null
    var soilTemp : Float? = null
    var airPressure : Float? = null
    var uvIndex : Float? = null
    var windSpeed  : Float? = null
    var windGust : Float? = null
    var rainfall : Float? = null
    var rain1H : Float? = null
    var luminosity : Float? = null
    var pressureTrend: PressureTrend? = null
    var windDirection: WindDirection? = null

    constructor(readingTO: ReadingResponse) : this() {
        // A null response timestamp leaves this at 0; otherwise DateTime parses the value and only
        // its epoch milliseconds are kept.
        readingTO.timestamp?.let { timestamp = DateTime(it).millis }
        // Convert to user defined metric / imperial units
        val instance = UnitConverter.getInstance(FieldSenseApplication.getInstance() as Context)
        // toInt truncates toward zero, so 63.8 becomes 63.0; luminosity below gets the same
        // treatment.
        humidity = readingTO.humidity?.toInt()?.toFloat()
        airTemp  = instance.convertTemperature(readingTO.airTemp)
        soilTemp  = instance.convertTemperature(readingTO.soilTemp)
        airPressure = readingTO.pressure
        uvIndex = readingTO.uv
        windSpeed = instance.convertWindSpeed(readingTO.wind)
        windGust  = instance.convertWindSpeed(readingTO.windMax)
        rainfall = instance.convertPrecipitation(readingTO.rainAcc)
        rain1H = instance.convertPrecipitation(readingTO.rain1H)
        luminosity = readingTO.lux?.toInt()?.toFloat()
        // The string is upper-cased before valueOf, which throws IllegalArgumentException if it
        // matches no PressureTrend constant; a null string leaves the trend null.
        pressureTrend = readingTO.pressureTrend?.let { PressureTrend.valueOf(it.toUpperCase()) }
        // Unlike the pressure trend, no upper-casing is applied, so the string must match a
        // WindDirection constant name exactly or valueOf throws.
        readingTO.windDirection?.let { windDirection = WindDirection.valueOf(it) }

    }

    companion object{

        /**
         * The when has no else branch yet yields a value, so every SensorDataType must be listed;
         * rain1H, pressureTrend and windDirection have no mapping.
         */
        fun getSensorProperty(type: SensorDataType): KMutableProperty1<Reading, Float?> = when(type) {
            SensorDataType.AIR_TEMPERATURE -> Reading::airTemp
            SensorDataType.SOIL_TEMPERATURE -> Reading::soilTemp
            SensorDataType.WIND_SPEED -> Reading::windSpeed
            SensorDataType.WIND_GUST -> Reading::windGust
            SensorDataType.PRECIPITATION -> Reading::rainfall
            SensorDataType.AIR_PRESSURE -> Reading::airPressure
            SensorDataType.HUMIDITY -> Reading::humidity
            SensorDataType.LUMINOSITY -> Reading::luminosity
            SensorDataType.UV_INDEX -> Reading::uvIndex
        }

    }

}
