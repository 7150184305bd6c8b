/*
 * Wraps weather history transfer objects into a WeatherChart, giving each series the same
 * resolution and since/until window. The chart's sensor is taken from the first transfer object,
 * so an empty list makes first() throw NoSuchElementException.
 */
package com.ralderio.fieldsense.model.analysis

import com.ralderio.fieldsense.repository.service.WeatherHistoryData
import com.ralderio.fieldsense.repository.service.WeatherHistoryDataTO
import com.ralderio.fieldsense.weather.WeatherChart
import org.joda.time.DateTime

object WeatherResponseAdapter {

    fun convert(transferObject: WeatherHistoryDataTO, resolution: String, since: DateTime, until: DateTime): WeatherChart {
        return convert(listOf(transferObject), resolution, since, until)
    }

    fun convert(transferObjects: List<WeatherHistoryDataTO>, resolution: String, since: DateTime, until: DateTime): WeatherChart {
        val historyData = transferObjects.map { transferObject ->
            val data = WeatherHistoryData(transferObject, resolution)
            data.since = since
            data.until = until
            data
        }
        return WeatherChart(transferObjects.first().sensor, historyData)
    }
}
