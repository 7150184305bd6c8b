/*
 * Domain form of one sensor history series, built either from explicit fields or from a
 * WeatherHistoryDataTO. The transfer-object constructor copies the metadata and, by default,
 * converts temperature, wind and rain values through the app-wide UnitConverter instance.
 * Conversion rewrites each point's value in place and keeps the same point objects, so the
 * transfer object's list and values hold the same points.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.utils.UnitConverter

import org.joda.time.DateTime

class WeatherHistoryData : HistoryData {
  override lateinit var sensor: HistorySensorDataType
  override var since: DateTime? = null
  override var until: DateTime? = null
  /**
   * Both constructors assign incompleteBuckets and values, so these lateinit fields are always set
   * once construction finishes.
   */
  override lateinit var incompleteBuckets: List<DateTime>
  override lateinit var values: List<WeatherHistoryPoint>
  override var data: List<List<WeatherHistoryPoint>>? = null
  override var accumulated: Float? = null
  override var resolution: String? = null
  override var comparison: Boolean = false


  constructor(sensor: HistorySensorDataType,
              since: DateTime?,
              until: DateTime?,
              incompleteBuckets: List<DateTime>,
              values: List<WeatherHistoryPoint>,
              data: List<List<WeatherHistoryPoint>>? = null,
              resolution: String?,
              accumulated: Float? = null) {
    this.sensor = sensor
    this.since = since
    this.until = until
    this.incompleteBuckets = incompleteBuckets
    this.values = values
    this.data = data
    this.resolution = resolution
    this.accumulated = accumulated
  }

  constructor(transferObject: WeatherHistoryDataTO,
              resolution: String?, comparison: Boolean = false,
              applyUnitConvertion: Boolean = true) {
    this.sensor = transferObject.sensor
    this.since = transferObject.since
    this.until = transferObject.until
    // A missing incompleteBuckets list becomes an empty list rather than null.
    this.incompleteBuckets = transferObject.incompleteBuckets ?: listOf()
    this.resolution = resolution
    this.comparison = comparison

    // Conversion mutates the points, so converting the same points twice would apply it twice;
    // false keeps the raw values.
    if (applyUnitConvertion) {
      this.values = when (sensor) {
          HistorySensorDataType.SOIL_TEMP, HistorySensorDataType.AIR_TEMP ->
              transferObject.values.map {
                // Each point's floatValue is converted and written back into value, and the same
                // point is returned, so values holds the converted originals.
                it.value = UnitConverter
                        .getInstance(FieldSenseApplication.getInstance())
                        .convertTemperature(it.floatValue)
                it
              }
          HistorySensorDataType.WIND, HistorySensorDataType.WIND_MAX ->
              transferObject.values.map {
                it.value = UnitConverter
                        .getInstance(FieldSenseApplication.getInstance())
                        .convertWindSpeed(it.floatValue)
                it
              }
          HistorySensorDataType.RAIN ->
            transferObject.values.map {
                it.value = UnitConverter
                        .getInstance(FieldSenseApplication.getInstance())
                        .convertPrecipitation(it.floatValue)
                it
              }
          else -> transferObject.values
        }
    } else {
      this.values = transferObject.values
    }

    this.data = transferObject.data
    // Only RAIN has its accumulated total converted, and this step runs whatever
    // applyUnitConvertion is.
    this.accumulated = when (sensor) {
        HistorySensorDataType.RAIN ->
          UnitConverter
                  .getInstance(FieldSenseApplication.getInstance())
                  .convertPrecipitation(transferObject.accumulated)

        else -> transferObject.accumulated
      }
  }
}
