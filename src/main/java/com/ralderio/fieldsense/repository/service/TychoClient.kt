/*
 * Wraps the remote weather service for the app: station lists, device claim, replace and retire
 * calls, regional sensor maps, and per-station history series. Each request runs on the io
 * scheduler and delivers on the Android main thread. Station lists come back as an Observable for
 * the caller to subscribe to; every other call reports through a callback. Region and history
 * subscriptions are kept in one shared CompositeDisposable. When the comparison preference is on,
 * history calls also fetch the same window moved 360 days back, zip both responses, and stamp each
 * series with its own since/until. Wind history also merges a separate direction stream through a
 * DispatchGroup.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.enums.PrecipitationPreferenceType
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.model.weather.RegionBounds
import com.ralderio.fieldsense.model.weather.WeatherRegion
import com.ralderio.fieldsense.model.weather.WeatherRegionRain
import com.ralderio.fieldsense.model.weather.WeatherRegionTemporal
import com.ralderio.fieldsense.model.weather.WeatherRegionValue
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.utils.DispatchGroup
import com.ralderio.fieldsense.utils.toUTC
import com.ralderio.fieldsense.view.fragments.weather.data.ZipWeatherHistoryData
import com.ralderio.fieldsense.weather.WeatherHistoryConstants

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.ln
import kotlin.math.max

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONException
import org.json.JSONObject

class TychoClient {
    /**
     * Only getRegion and the history requests add their subscriptions here; device calls and
     * getAllStations do not.
     */
    private val disposables = CompositeDisposable()
    /**
     * Read once from the application singleton when the client is constructed, so every later call
     * uses the same service instance.
     */
    private val tycho = FieldSenseApplication.instance.tychoService

    /**
     * Returns the Observable without subscribing, so nothing is fetched until the caller
     * subscribes, and the preference is read when this method is called.
     */
    fun getAllStations(): Observable<List<WeatherStation>> {
        val isDailyPreference = Preferences.weather().getPrecipitationPreferenceType() == PrecipitationPreferenceType.DAILY
        // For daily precipitation, the cutoff is the start of today in the device's default zone,
        // re-expressed in UTC without moving the instant: at 15:00 in UTC+2 it is 00:00+02, which
        // is 22:00 UTC of the previous day. Otherwise the cutoff is null.
        val dateTimeUntil = if (isDailyPreference) DateTime().withTimeAtStartOfDay().withZone(DateTimeZone.UTC) else null
        // Resolves the service through the application singleton on each call instead of using the
        // tycho field.
        return FieldSenseApplication.instance.tychoService.fetchWeatherStations(dateTimeUntil)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).map(TychoClientGetAllStationsClosure)
    }

    /**
     * The subscription is not added to disposables, so clearing them has no effect on a pending
     * claim; the two closures handle the item and error paths that fill the completion arguments.
     */
    fun claimDevice(deviceLabel: String, completion: (deviceId: String?, statusCode: Int?, error: Throwable?) -> Unit) {
        // DateTime.toString gives an ISO-8601 timestamp with the device's zone offset, not a UTC
        // time.
        val requestBody = RegistrationRequestBody(deviceLabel, DateTime.now().toString())
        tycho.claimDevice(requestBody).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                TychoClientClaimDeviceClosure(completion), TychoClientClaimDeviceClosure2(completion)
            )
    }

    /**
     * If building the JSON throws, completion(false) runs synchronously on the caller's thread and
     * no request is made; otherwise completion runs on the main thread from the success or error
     * closure.
     */
    fun replaceDevice(deviceId: String, replacementId: String, claimedSince: Date?, retiredSince: Date, completion: (success: Boolean) -> Unit) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("replacementId", replacementId)
            jsonObject.put("retiredSince", toUTC(retiredSince))
            // The claimedSince key is left out of the body entirely when the date is null, rather
            // than sent as null.
            claimedSince?.let { jsonObject.put("claimedSince", toUTC(it)) }
            tycho.replaceDevice(deviceId, jsonObject.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    TychoClientReplaceDeviceClosure2(completion), TychoClientReplaceDeviceClosure3(completion)
                )
        } catch (e: JSONException) {
            // Only a JSONException is caught here; any other exception from toUTC or the service
            // call reaches the caller.
            e.printStackTrace()
            completion(false)
        }
    }

    /**
     * The body carries a single "since" key holding the UTC form of the retirement date.
     */
    fun retireDevice(deviceId: String, retiredSince: Date, completion: (success: Boolean) -> Unit) {
        // Runs outside the try block, so a failure in toUTC is not turned into completion(false).
        val retiredSinceTime = toUTC(retiredSince)
        try {
            val jsonObject = JSONObject()
            jsonObject.put("since", retiredSinceTime)
            tycho.retireDevice(deviceId, jsonObject.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    TychoClientRetireDeviceClosure(completion), TychoClientRetireDeviceClosure2(completion)
                )
        } catch (e: JSONException) {
            e.printStackTrace()
            completion(false)
        }
    }

    /**
     * Chooses the region model by sensor; the new instance only selects the request type in
     * getRegion. For any sensor not listed, the method returns without invoking the callback.
     */
    fun getWeatherRegionForSensor(sensor: NetworkSensorType, level: Int, regionBounds: RegionBounds?, callback: (WeatherRegion?, Exception?) -> Unit) {
        when (sensor) {
            NetworkSensorType.RAIN -> getRegion(sensor, level, regionBounds, regionType = WeatherRegionRain(), callback)
            NetworkSensorType.AIRTEMP_24h -> getRegion(sensor, level, regionBounds, regionType = WeatherRegionTemporal(), callback)
            NetworkSensorType.SOILTEMP_24h -> getRegion(sensor, level, regionBounds, regionType = WeatherRegionTemporal(), callback)
            // Accumulated rain asks the service for plain RAIN data and parses it like the RAIN
            // case.
            NetworkSensorType.RAIN_ACC -> getRegion(NetworkSensorType.RAIN, level, regionBounds, regionType = WeatherRegionRain(), callback)
            NetworkSensorType.WIND_AVG -> getRegion(sensor, level, regionBounds, regionType = WeatherRegionValue(), callback)
            else -> {}
        }
    }

    /**
     * Null bounds send all four edges as null. The regionType instance is only checked for its
     * runtime class, and any class other than temporal or rain falls back to the third request
     * closure.
     */
    private fun getRegion(sensor: NetworkSensorType, level: Int, regionBounds: RegionBounds?, regionType: WeatherRegion, callback: (WeatherRegion?, Exception?) -> Unit) {
        val north = regionBounds?.north
        val south = regionBounds?.south
        val west = regionBounds?.west
        val east = regionBounds?.east
        // Argument order is sensor value, level, north, south, west, east, and the closures must
        // receive them in exactly that order.
        val request: (String, Int, Double?, Double?, Double?, Double?) -> Single<out WeatherRegion> = when (regionType) {
            is WeatherRegionTemporal -> TychoClientGetRegionRequestClosure(tycho)
            is WeatherRegionRain -> TychoClientGetRegionRequestClosure2(tycho)
            else -> TychoClientGetRegionRequestClosure3(tycho)
        }
        disposables.add(
            request.invoke(sensor.value, level, north, south, west, east).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(TychoClientGetRegionClosure(sensor, callback), object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    // A Throwable that is not an Exception, such as an Error, reaches the callback
                    // as (null, null), so the caller gets neither a region nor an error.
                    if (e is Exception)
                        callback(null, e)
                    else
                        callback(null, null)
                }
            })
        )
    }

    // 360 days in milliseconds
    private fun getComparisonDate(date: DateTime): DateTime {
        // 360 × 86,400,000 ms = 31,104,000,000 ms. The shift is a fixed millisecond offset, not a
        // calendar step, so a daylight-saving change between the two windows moves local clock
        // times by an hour.
        return DateTime(date.minus(31104000000L))
    }

    /**
     * Adds back the same fixed offset, so applying it to getComparisonDate's result gives back the
     * original instant.
     */
    private fun getNowFromComparisonDate(date: DateTime): DateTime {
        return DateTime(date.plus(31104000000L))
    }

    /**
     * Air/soil, wind, GDD and dew point combine several series; every other sensor goes through
     * the single-series path. The completion receives either a list or an error.
     */
    fun fetchWeatherData(
        weatherStationId: String, sensor: HistorySensorDataType, timezone: String, since: DateTime, until: DateTime, resolution: String?, onSubscribe: () -> Unit, completion: (response: List<HistoryData>?, error: Throwable?) -> Unit
    ) {
        when (sensor) {
            HistorySensorDataType.AIR_SOIL_TEMP -> airSoilRequest(weatherStationId, timezone, since, until, resolution, onSubscribe, completion)
            HistorySensorDataType.WIND -> windRequest(weatherStationId, timezone, since, until, resolution, onSubscribe, completion)
            HistorySensorDataType.GDD -> gddRequest(weatherStationId, timezone, since, until, resolution, onSubscribe, completion)
            HistorySensorDataType.DEW_POINT -> dewPointRequest(weatherStationId, timezone, since, until, resolution, onSubscribe, completion)
            else -> sensorRequest(weatherStationId, sensor, timezone, since, until, resolution, onSubscribe, completion)
        }
    }

    /**
     * Zip emits only once every source has emitted, and an error from any source ends the stream
     * through the error closure. So one failed request, current or comparison, fails the whole
     * call.
     */
    private fun airSoilRequest(
        weatherStationId: String, timezone: String, since: DateTime, until: DateTime, resolution: String?, onSubscribe: () -> Unit, completion: (response: List<HistoryData>?, error: Throwable?) -> Unit
    ) {
        val airTempObservable: Observable<WeatherHistoryDataTO> = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.AIR_TEMP, timezone, since, until, resolution)
        val soilTempObservable: Observable<WeatherHistoryDataTO> = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.SOIL_TEMP, timezone, since, until, resolution)
        // The preference is read when the request is built, so toggling it later does not change a
        // request already in flight.
        val observable = if (Preferences.weather().isComparisonEnabled()) {
            val sinceComparisonDate = getComparisonDate(since)
            val untilComparisonDate = getComparisonDate(until)
            val airTempComparisonObservable = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.AIR_TEMP, timezone, sinceComparisonDate, untilComparisonDate, resolution)
            val soilTempComparisonObservable = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.SOIL_TEMP, timezone, sinceComparisonDate, untilComparisonDate, resolution)
            // Four sources are combined in order: air and soil for the requested window, then air
            // and soil for the comparison window.
            Observable.zip(airTempObservable, soilTempObservable, airTempComparisonObservable, soilTempComparisonObservable, TychoClientAirSoilRequestInlinedZipClosure(resolution)).map(
                TychoClientAirSoilRequestObservableClosure2(since, until, sinceComparisonDate, untilComparisonDate)
            )
        } else {
            Observables.zip(airTempObservable, soilTempObservable).map(TychoClientAirSoilRequestObservableClosure3(resolution, since, until))
        }
        // doOnSubscribe sits after observeOn, so onSubscribe runs on the subscribing thread as
        // soon as subscribe is called, before any response arrives.
        disposables.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(TychoClientAirSoilRequestClosure(onSubscribe)).subscribe(
                    TychoClientAirSoilRequestClosure2(completion), TychoClientAirSoilRequestClosure3(completion)
                )
        )
    }

    /**
     * Speed and direction are fetched as two independent subscriptions. Speed can add gusts,
     * comparison data or both, while direction never gets a comparison window.
     */
    private fun windRequest(
        weatherStationId: String, timezone: String, since: DateTime, until: DateTime, resolution: String?, onSubscribe: () -> Unit, completion: (response: List<HistoryData>?, error: Throwable?) -> Unit
    ) {
        // The group is passed to the subscribe and terminate hooks of both streams, and notify
        // receives the final completion. The callback therefore depends on both streams, not on
        // either one alone.
        val group = DispatchGroup()
        val windAvgRequest = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.WIND, timezone, since, until, resolution)
        // Four speed layouts follow: gust with comparison (four-way zip), gust only (two-way),
        // comparison only (two-way), and average alone (a single map).
        val windTempObservable: Observable<List<WeatherHistoryData>> = if (Preferences.weather().isWindGustEnabled()) {
            val windMaxRequest = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.WIND_MAX, timezone, since, until, resolution)
            if (Preferences.weather().isComparisonEnabled()) {
                val sinceComparisonDate = getComparisonDate(since)
                val untilComparisonDate = getComparisonDate(until)
                val windAvgComparisonRequest = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.WIND, timezone, sinceComparisonDate, untilComparisonDate, resolution)
                val windMaxComparisonRequest = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.WIND_MAX, timezone, sinceComparisonDate, untilComparisonDate, resolution)
                Observable.zip(windAvgRequest, windMaxRequest, windAvgComparisonRequest, windMaxComparisonRequest, TychoClientWindRequestInlinedZipClosure<WeatherHistoryDataTO, WeatherHistoryDataTO, WeatherHistoryDataTO, WeatherHistoryDataTO, ZipWeatherHistoryData>(resolution)).map(
                    TychoClientWindRequestClosure2(since, until, sinceComparisonDate, untilComparisonDate)
                )
            } else {
                Observables.zip(windAvgRequest, windMaxRequest).map(TychoClientWindRequestClosure3(resolution, since, until))
            }
        } else {
            if (Preferences.weather().isComparisonEnabled()) {
                val sinceComparisonDate = getComparisonDate(since)
                val untilComparisonDate = getComparisonDate(until)
                val comparisonDateRequest = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.WIND, timezone, sinceComparisonDate, untilComparisonDate, resolution)
                Observable.zip(windAvgRequest, comparisonDateRequest, TychoClientWindRequestInlinedZipClosure2<WeatherHistoryDataTO, WeatherHistoryDataTO, Pair<WeatherHistoryData, WeatherHistoryData>>(resolution)).map(
                    TychoClientWindRequestClosure5(since, until, sinceComparisonDate, untilComparisonDate)
                )
            } else {
                // With neither gusts nor comparison, only the average series is fetched and
                // converted.
                windAvgRequest.map(TychoClientWindRequestClosure6(resolution, since, until))
            }
        }
        // Direction uses its own resolution computed for WIND_DIRECTION over the same range. It
        // ignores the caller's resolution, and its value may be null.
        val windDirectionResolution = WeatherHistoryConstants.getResolution(since, until, HistorySensorDataType.WIND_DIRECTION)
        val windDirectionObservable = tycho.fetchWindDirectionWeatherHistory(weatherStationId, HistorySensorDataType.WIND_DIRECTION, timezone, since, until, windDirectionResolution?.value).map(
            TychoClientWindRequestDirectionRequestClosure(resolution, since, until)
        )
        // Both streams write into this shared list; each delivers on the main thread, so the
        // writes do not run concurrently.
        val result: MutableList<HistoryData> = mutableListOf()
        // Only the speed stream's error closure receives this holder; the direction stream's error
        // handler captures no state.
        val error = AtomicReference<Throwable?>(null)
        // onSubscribe is attached only to the speed stream, so it fires once per wind request, not
        // twice.
        disposables.add(
            windTempObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(TychoClientWindRequestClosure7(group, onSubscribe)).doOnTerminate(TychoClientWindRequestClosure8(group)).subscribe(
                TychoClientWindRequestClosure9(result), TychoClientWindRequestClosure10(error)
            )
        )
        disposables.add(
            windDirectionObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(TychoClientWindRequestClosure11(group)).doOnTerminate(TychoClientWindRequestClosure12(group)).subscribe(
                TychoClientWindRequestClosure13(result), TychoClientWindRequestClosure14
            )
        )
        // Registered after both subscriptions are added, with the shared list and error holder
        // handed to the final closure.
        group.notify(TychoClientWindRequestClosure15(completion, result, error))
    }

    /**
     * GDD is built from air-temperature history, not from a dedicated series.
     */
    private fun gddRequest(
        weatherStationId: String, timezone: String, since: DateTime, until: DateTime, resolution: String?, onSubscribe: () -> Unit, completion: (response: List<HistoryData>?, error: Throwable?) -> Unit
    ) {
        // A range of two days or less never calls the service: completion gets an empty list
        // synchronously and onSubscribe is not called.
        if (WeatherHistoryConstants.getDaysBetween(since, until) > 2) {
            val gddRequest = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.AIR_TEMP, timezone, since, until, resolution)
            val observable: Observable<List<WeatherHistoryData>> = if (Preferences.weather().isComparisonEnabled()) {
                val sinceComparisonDate = getComparisonDate(since)
                val untilComparisonDate = getComparisonDate(until)
                val airTempComparisonObservable = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.AIR_TEMP, timezone, sinceComparisonDate, untilComparisonDate, resolution)
                Observable.zip(gddRequest, airTempComparisonObservable, TychoClientGddRequestInlinedZipClosure(resolution)).map(
                    TychoClientGddRequestObservableClosure2(since, until, sinceComparisonDate, untilComparisonDate)
                )
            } else {
                gddRequest.map(TychoClientGddRequestObservableClosure3(resolution, since, until))
            }
            disposables.add(
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(TychoClientGddRequestClosure(onSubscribe)).subscribe(TychoClientGddRequestClosure2(completion), TychoClientGddRequestClosure3(completion))
            )
        } else {
            completion(listOf(), null)
        }
    }

    /**
     * Dew point is derived on the device from air temperature and humidity taken at the same
     * resolution, with an optional comparison pair.
     */
    private fun dewPointRequest(
        weatherStationId: String, timezone: String, since: DateTime, until: DateTime, resolution: String?, onSubscribe: () -> Unit, completion: (response: List<HistoryData>?, error: Throwable?) -> Unit
    ) {
        val airTempObservable = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.AIR_TEMP, timezone, since, until, resolution)
        val humidityObservable = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.HUMIDITY, timezone, since, until, resolution)
        val observable: Observable<List<WeatherHistoryData>> = if (Preferences.weather().isComparisonEnabled()) {
            val sinceComparisonDate = getComparisonDate(since)
            val untilComparisonDate = getComparisonDate(until)
            val airTempComparisonObservable = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.AIR_TEMP, timezone, sinceComparisonDate, untilComparisonDate, resolution)
            val humidityComparisonObservable = tycho.fetchWeatherHistory(weatherStationId, HistorySensorDataType.HUMIDITY, timezone, sinceComparisonDate, untilComparisonDate, resolution)
            Observable.zip(airTempObservable, humidityObservable, airTempComparisonObservable, humidityComparisonObservable, TychoClientDewPointRequestInlinedZipClosure(resolution)).map(
                object : Function<ZipWeatherHistoryData, List<WeatherHistoryData>> {
                    override fun apply(response: ZipWeatherHistoryData): List<WeatherHistoryData> {
                        val airTemp = response.w1
                        // since/until must be set before calculateDewPoint, because the dew-point
                        // series copies them from the air-temperature series.
                        airTemp.since = since
                        airTemp.until = until
                        // Humidity (w2) is not stamped with dates; only its values are read.
                        val dewPoint = calculateDewPoint(airTemp, response.w2, resolution)
                        val airTempComparison = response.w3
                        airTempComparison.since = sinceComparisonDate
                        airTempComparison.until = untilComparisonDate
                        val dewPointComparison = calculateDewPoint(airTempComparison, response.w4, resolution)
                        // The output order is current air, current dew point, comparison air,
                        // comparison dew point.
                        return listOf(airTemp, dewPoint, airTempComparison, dewPointComparison)
                    }
                })
        } else {
            // Without comparison the list holds just current air temperature followed by its dew
            // point.
            Observable.zip(airTempObservable, humidityObservable, TychoClientDewPointRequestInlinedZipClosure2(resolution)).map(
                object : Function<Pair<WeatherHistoryData, WeatherHistoryData>, List<WeatherHistoryData>> {
                    override fun apply(response: Pair<WeatherHistoryData, WeatherHistoryData>): List<WeatherHistoryData> {
                        val airTemp = response.first
                        airTemp.since = since
                        airTemp.until = until
                        val dewPoint = calculateDewPoint(airTemp, response.second, resolution)
                        return listOf(airTemp, dewPoint)
                    }
                })
        }
        disposables.add(
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(TychoClientDewPointRequestClosure(onSubscribe)).subscribe(TychoClientDewPointRequestClosure2(completion), TychoClientDewPointRequestClosure3(completion))
        )
    }

    /**
     * Pairs points by index, not by timestamp, and gives each result point the air-temperature
     * timestamp. It assumes both series share the same buckets.
     */
    private fun calculateDewPoint(airTempData: WeatherHistoryData, humidityData: WeatherHistoryData, resolution: String?): WeatherHistoryData {
        val dewPointPoints: MutableList<WeatherHistoryPoint> = mutableListOf()
        // The loop bound is the longer series, but the break stops at the shorter, so the output
        // length is the smaller of the two sizes and any extra points are dropped.
        for (i in 0 until max(airTempData.values.size, humidityData.values.size)) {
            if (i >= airTempData.values.size || i >= humidityData.values.size)
                break
            val airTempPoint = airTempData.values[i]
            val humidityPoint = humidityData.values[i]
            // If either value is null, the point is still emitted with a null value, so gaps stay
            // aligned with the air series.
            if (airTempPoint.floatValue != null && humidityPoint.floatValue != null) {
                val airTemp = airTempPoint.floatValue!!
                val humidity = humidityPoint.floatValue!!
                // Magnus approximation with a = 17.67 and b = 243.5 °C. At 20 °C and 50 %:
                // 353.4/263.5 = 1.341, plus ln 0.5 = −0.693, gives 0.648; then 243.5 × 0.648 /
                // (17.67 − 0.648) ≈ 9.3 °C. A humidity of 0 makes the log −∞, and the result comes
                // out NaN.
                val dewPointCalc = 17.67f * airTemp / (airTemp + 243.5f) + ln(humidity / 100.0f)
                val dewPointTemp = 243.5f * dewPointCalc / (17.67f - dewPointCalc)
                dewPointPoints.add(WeatherHistoryPoint(airTempPoint.timestamp, dewPointTemp))
            } else {
                // A point is still written when a value is missing, so the output keeps one entry
                // per paired index.
                dewPointPoints.add(WeatherHistoryPoint(airTempPoint.timestamp, null))
            }
        }
        // Only sensor, dates, incomplete buckets and values are filled; data and accumulated are
        // left null.
        val dewPointTO = WeatherHistoryDataTO(
            sensor = HistorySensorDataType.DEW_POINT,
            since = airTempData.since,
            until = airTempData.until,
            incompleteBuckets = airTempData.incompleteBuckets,
            values = dewPointPoints,
            data = null,
            accumulated = null
        )
        return WeatherHistoryData(dewPointTO, resolution)
    }

    /**
     * Handles any sensor that needs no combining: a single history request, plus an optional
     * comparison window.
     */
    private fun sensorRequest(weatherStationId: String, sensor: HistorySensorDataType, timezone: String, since: DateTime, until: DateTime, resolution: String?, onSubscribe: () -> Unit, completion: (response: List<HistoryData>?, error: Throwable?) -> Unit) {
        val tempreq = tycho.fetchWeatherHistory(weatherStationId, sensor, timezone, since, until, resolution)
        // The comparison request repeats the same sensor and resolution over the window shifted
        // 360 days back.
        val observable = if (Preferences.weather().isComparisonEnabled()) {
            val sinceComparisonDate = getComparisonDate(since)
            val untilComparisonDate = getComparisonDate(until)
            val comparisonDateRequest = tycho.fetchWeatherHistory(weatherStationId, sensor, timezone, sinceComparisonDate, untilComparisonDate, resolution)
            Observable.zip(tempreq, comparisonDateRequest, TychoClientSensorRequestInlinedZipClosure<WeatherHistoryDataTO, WeatherHistoryDataTO, Pair<WeatherHistoryData, WeatherHistoryData>>(resolution)).map(
                TychoClientSensorRequestObservableClosure2(since, until, sinceComparisonDate, untilComparisonDate)
            )
        } else {
            tempreq.map(TychoClientSensorRequestObservableClosure3(resolution, since, until))
        }
        // Like the other history paths, the subscription is kept in disposables and onSubscribe
        // runs at subscribe time.
        disposables.add(
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(TychoClientSensorRequestClosure(onSubscribe)).subscribe(
                TychoClientSensorRequestClosure2(completion), TychoClientSensorRequestClosure3(completion)
            )
        )
    }

}
