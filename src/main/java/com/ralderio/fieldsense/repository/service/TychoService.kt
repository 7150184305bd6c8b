/*
 * Retrofit interface for the weather-station backend: station listing, per-device measurement and
 * forecast history, regional network readings, and the device claim, replace and retire calls.
 * Device lists and history reads return Observable, while region reads and device changes return
 * Single, so callers build different RxJava chains for each. DateTime and HistorySensorDataType
 * query values become strings through whatever converters the Retrofit instance is built with. The
 * companion chooses the base URL from string resources according to the build type.
 */
package com.ralderio.fieldsense.repository.service

import android.content.Context

import com.ralderio.fieldsense.BuildConfig
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.model.weather.WeatherRegionRain
import com.ralderio.fieldsense.model.weather.WeatherRegionTemporal
import com.ralderio.fieldsense.model.weather.WeatherRegionValue

import io.reactivex.Observable
import io.reactivex.Single

import org.joda.time.DateTime

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TychoService {

  @GET("meteor/devices")
  fun fetchWeatherStations(@Query("rainSince") since: DateTime?): Observable<WeatherStationsResponse>

  @GET("meteor/devices/{id}/measurements")
  fun fetchWeatherAnalysis(@Path("id") id: String,
                           @Query("sensor") sensor: HistorySensorDataType,
                           @Query("timezone") timezone: String,
                           @Query("since") since: DateTime,
                           @Query("until") until: DateTime,
                           @Query("resolution") resolution: String): Observable<WeatherHistoryData>

  /**
   * Takes the same parameters as fetchWeatherAnalysis but calls the measurements2 path.
   */
  @GET("meteor/devices/{id}/measurements2")
  fun fetchWeatherAnalysis2(@Path("id") id: String,
                            @Query("sensor") sensor: HistorySensorDataType,
                            @Query("timezone") timezone: String,
                            @Query("since") since: DateTime,
                            @Query("until") until: DateTime,
                            @Query("resolution") resolution: String): Observable<WeatherHistoryData>

  /**
   * Uses the same path as fetchWeatherAnalysis but parses into the transfer object, and resolution
   * may be null, which leaves it out of the query.
   */
  @GET("meteor/devices/{id}/measurements")
  fun fetchWeatherHistory(@Path("id") id: String,
                          @Query("sensor") sensor: HistorySensorDataType,
                          @Query("timezone") timezone: String,
                          @Query("since") since: DateTime,
                          @Query("until") until: DateTime,
                          @Query("resolution") resolution: String?): Observable<WeatherHistoryDataTO>

  /**
   * The three readings calls share one path and one parameter set and differ only in the type the
   * body is parsed into; any null bound is omitted from the query.
   */
  @GET("meteor/network/readings")
  fun fetchWeatherClusterValue(@Query("sensor") sensor: String,
                               @Query("level") level: Int,
                               @Query("north") north: Double?,
                               @Query("south") south: Double?,
                               @Query("west") west: Double?,
                               @Query("east") east: Double?): Single<WeatherRegionValue>

  @GET("meteor/network/readings")
  fun fetchWeatherTemporalRegion(@Query("sensor") sensor: String,
                                 @Query("level") level: Int,
                                 @Query("north") north: Double?,
                                 @Query("south") south: Double?,
                                 @Query("west") west: Double?,
                                 @Query("east") east: Double?): Single<WeatherRegionTemporal>

  @GET("meteor/network/readings")
  fun fetchWeatherRainRegion(@Query("sensor") sensor: String,
                             @Query("level") level: Int,
                             @Query("north") north: Double?,
                             @Query("south") south: Double?,
                             @Query("west") west: Double?,
                             @Query("east") east: Double?): Single<WeatherRegionRain>

  /**
   * Returns the transfer object that TychoClientWindRequestDirectionRequestClosure converts into a
   * list of WeatherHistoryData.
   */
  @GET("meteor/devices/{id}/forecast/history")
  fun fetchWindDirectionWeatherHistory(@Path("id") id: String,
                                       @Query("sensor") sensor: HistorySensorDataType,
                                       @Query("timezone") timezone: String,
                                       @Query("since") since: DateTime,
                                       @Query("until") until: DateTime,
                                       @Query("resolution") resolution: String?): Observable<WeatherHistoryDataTO>

  /**
   * The result is wrapped in Response, so a non-2xx status arrives as a value with its code and
   * error body instead of as an Rx error.
   */
  @POST("meteor/devices/")
  fun claimDevice(@Body body: RegistrationRequestBody): Single<Response<WeatherStationResponse>>

  /**
   * The body is a plain String, so its encoding on the wire depends on the configured converter.
   */
  @POST("meteor/devices/{id}/replace")
  fun replaceDevice(@Path("id") id: String, @Body body: String): Single<Response<Unit>>

  @POST("meteor/devices/{id}/retire")
  fun retireDevice(@Path("id") id: String, @Body body: String): Single<Response<Unit>>

  companion object {
    // Every build type other than exactly "release" resolves to the development URL.
    fun getServerIp(context: Context): String {
            return if (BuildConfig.BUILD_TYPE == "release") {
                context.getString(R.string.live_tycho_url)
            } else {
                context.getString(R.string.development_tycho_url)
            }
    }
  }
}
