/*
 * Rates how well current weather at one station suits spraying by turning roughly the last day of
 * history into three conditions: wind, precipitation and evaporation (Delta T). analyse starts
 * three history requests in parallel, and each result is stored in its chart field on the main
 * thread. The matching analyse method is then run straight away and sets the matching condition
 * field. A DispatchGroup is entered once per request and left once per request, and its notify
 * block disposes the shared subscriptions and calls the caller back. Each rating takes the newest
 * value whose timestamp is not listed among the incomplete buckets and maps it to GOOD, POOR or
 * BAD with a string resource.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.WindDirection
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.utils.DispatchGroup
import com.ralderio.fieldsense.utils.minutesSince
import com.ralderio.fieldsense.viewmodel.SprayingCondition
import com.ralderio.fieldsense.viewmodel.SprayingConditionState
import com.ralderio.fieldsense.weather.WeatherChart
import com.ralderio.fieldsense.weather.WeatherHistoryConstants
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.atan
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import timber.log.Timber

/**
 * A chart field is nulled when its request fails, but a condition field is only ever overwritten,
 * so after a failed run it keeps whatever an earlier run set.
 */
class SprayingAnalysis : IAnalysisItemBase {

    override fun getTitle(context: Context): String = context.getString(R.string.weather_data_analysis__spraying_title)
    /**
     * Plain mutable property required by IAnalysisItemBase, holding this default key.
     */
    override var featureDigitalKey: String? = "FEATURE_WEATHER_ANALYSIS_DASHBOARD_SPRAYING"

    /**
     * Chart fields are written from the main-thread callbacks in fetchData and read back by the
     * analyse methods, which take no data parameter.
     */
    var evaporationData: WeatherChart? = null
    var evaporationCondition: SprayingCondition? = null
    var windData: WeatherChart? = null
    var windCondition: SprayingCondition? = null
    var precipitationData: WeatherChart? = null
    var precipitationCondition: SprayingCondition? = null

    /**
     * completion is invoked once, from the group's notify block, and always receives true even
     * when requests failed, so callers must inspect the chart and condition fields to see what
     * succeeded.
     */
    fun analyse(context: Context, weatherStationId: String, completion: (success: Boolean) -> Unit) {
        fetchData(context, weatherStationId, completion)
    }

    private fun fetchData(context: Context, weatherStationId: String, completion: (Boolean) -> Unit) {
        // Zone id of the device's default time zone, sent with every history request.
        val timezone = DateTime().toLocalDateTime().toDateTime().zone.id
        val now = DateTime()
        // Example: at 14:37 local time this is 15:00 today, so the current, still partial hour
        // falls inside the window.
        val historyDatesEnd = now.withTimeAtStartOfDay().plusHours(now.hourOfDay + 1) // Next hour start.
        val historyDatesEndUTC = historyDatesEnd.withZone(DateTimeZone.UTC)
        // The window is the 24 hours ending at that hour, converted to UTC; at 14:37 it runs from
        // 15:00 yesterday to 15:00 today, local time.
        val historyDatesStartUTC = historyDatesEnd.minusDays(1).withZone(DateTimeZone.UTC)
        // Ten-minute resolution string shared by all requests; the !! assumes this enum entry
        // carries a value.
        val weatherResolution = WeatherHistoryConstants.Companion.WeatherResolution.M10.value!!
        // Collects every subscription made in this run so the notify block can dispose them
        // together.
        val compositeDisposable = CompositeDisposable()

        // Every request enters before it starts and leaves exactly once when it ends, so the
        // notify block below waits for all three.
        val group = DispatchGroup()
        group.enter()
        // Wind uses a callback-based helper instead of a returned Observable; on error its
        // callback still passes a possibly partial chart, which is discarded here.
        requestWeatherHistoryDataForWind(weatherStationId, timezone, historyDatesStartUTC, historyDatesEndUTC, weatherResolution, compositeDisposable) { windData, error ->
            if (error == null) {
                this.windData = windData
                // The field must be set before this call because analyseWindCondition reads
                // windData rather than taking it as an argument.
                analyseWindCondition(context)
            } else {
                Timber.e(error)
                // Only the chart is cleared; windCondition keeps any earlier value.
                this.windData = null
            }
            group.leave()
        }

        group.enter()
        // Rain history starts three hours earlier than the other series, giving 27 hours, so rain
        // just before the 24-hour window still counts; at 14:37 this start is 12:00 yesterday.
        val historyDatesRainStartUTC = historyDatesEnd.minusDays(1).minusHours(3).withZone(DateTimeZone.UTC) // Last 3 hours before start.
        // doFinally runs on success, error and disposal, so the group is always left; the empty
        // doOnSubscribe and doOnTerminate hooks do nothing.
        compositeDisposable.add(
            requestWeatherHistoryDataForPrecipitation(weatherStationId, timezone, historyDatesRainStartUTC, historyDatesEndUTC, weatherResolution)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .doFinally { group.leave() }
                .doOnTerminate { }
                .subscribe(
                    { precipitationData:  WeatherChart ->
                        this.precipitationData = precipitationData
                        // Set-then-analyse order as for wind: the rating reads precipitationData.
                        analysePrecipitationCondition(context)
                    },
                    { t: Throwable ->
                        Timber.e(t)
                        this.precipitationData = null
                    }
                )
        )

        group.enter()
        // Temperature and humidity arrive zipped in one chart, since Delta T needs both series at
        // once.
        compositeDisposable.add(
            requestWeatherHistoryDataForEvaporation(weatherStationId, timezone, historyDatesStartUTC, historyDatesEndUTC, weatherResolution)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .doFinally { group.leave() }
                .doOnTerminate { }
                .subscribe(
                    { evaporationData:  WeatherChart ->
                        this.evaporationData = evaporationData
                        analyseEvaporationCondition(context)
                    },
                    { t: Throwable ->
                        Timber.e(t)
                        this.evaporationData = null
                    }
                )
        )

        // Runs after all three requests have left the group, so disposing here only clears
        // subscriptions whose streams have already ended.
        group.notify {
            compositeDisposable.dispose()
            completion(true)
        }
    }

    /**
     * Fetches wind speed and maximum wind speed zipped together and wind direction separately,
     * then merges their HistoryData into one WIND chart. Only a failure of the speed pair is
     * reported through error; a direction failure is logged and just leaves direction out of the
     * chart.
     */
    private fun requestWeatherHistoryDataForWind(
        weatherStationId: String,
        timezone: String,
        historyDatesStartUTC: DateTime,
        historyDatesEndUTC: DateTime,
        weatherResolution: String,
        compositeDisposable: CompositeDisposable,
        completion: (weatherData: WeatherChart, error: Throwable?) -> Unit
    ) {
        // Private group for the two inner streams; it is entered in doOnSubscribe, which runs
        // during each subscribe call below, so both enters happen before notify is registered.
        val group = DispatchGroup()
        // zip emits only once both speed requests have emitted, pairing their responses into a
        // single conversion.
        val windHistoryObservable = Observables.zip(
            FieldSenseApplication.instance.tychoService.fetchWeatherHistory(
                weatherStationId,
                HistorySensorDataType.WIND,
                timezone,
                historyDatesStartUTC,
                historyDatesEndUTC,
                weatherResolution
            ),
            FieldSenseApplication.instance.tychoService.fetchWeatherHistory(
                weatherStationId,
                HistorySensorDataType.WIND_MAX,
                timezone,
                historyDatesStartUTC,
                historyDatesEndUTC,
                weatherResolution
            )
        )
            .map { (windHistory, windMaxHistory) ->
                return@map WeatherResponseAdapter.convert(
                    listOf(windHistory, windMaxHistory),
                    weatherResolution,
                    historyDatesStartUTC,
                    historyDatesEndUTC
                )
            }

        // Direction is requested at hourly resolution over the same window, yet converted with the
        // ten-minute resolution string.
        val windDirectionHistoryObservable = FieldSenseApplication.instance.tychoService.fetchWindDirectionWeatherHistory(
            weatherStationId,
            HistorySensorDataType.WIND_DIRECTION,
            timezone,
            historyDatesStartUTC,
            historyDatesEndUTC,
            "1h"
        )
            .map { windDirectionHistory ->
                return@map WeatherResponseAdapter.convert(
                    windDirectionHistory,
                    weatherResolution,
                    historyDatesStartUTC,
                    historyDatesEndUTC
                )
            }

        // Both streams append here, and observeOn puts both onNext calls on the main thread. Which
        // stream lands first varies, but the analyse code looks entries up by sensor, so order
        // does not matter to it.
        val weatherHistory = ArrayList<HistoryData>()
        // Mutable slot the error lambda can write and the notify block can read.
        val error = AtomicReference<Throwable?>(null)
        compositeDisposable.add(
            windHistoryObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { subscribe: Disposable ->
                    group.enter()
                }
                .doOnTerminate {
                    // doOnTerminate fires on completion or error, balancing the enter from
                    // doOnSubscribe.
                    group.leave()
                }
                .subscribe({ windHistory ->
                    weatherHistory.addAll(windHistory.data.orEmpty())
                }, { t: Throwable ->
                    error.set(t)
                    Timber.e(t)
                })
        )
        compositeDisposable.add(
            windDirectionHistoryObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { subscribe: Disposable ->
                    group.enter()
                }
                .doOnTerminate {
                    group.leave()
                }
                .subscribe({ windDirectionHistory ->
                    weatherHistory.addAll(windDirectionHistory.data.orEmpty())
                }, { t: Throwable ->
                    Timber.e(t)
                })
        )

        group.notify {
            // The chart is built whether or not a stream failed, so the callback may get partial
            // data together with a non-null error.
            completion(WeatherChart(HistorySensorDataType.WIND, data = weatherHistory), error.get())
        }
    }

    private fun requestWeatherHistoryDataForPrecipitation(
        weatherStationId: String,
        timezone: String,
        historyDatesStartUTC: DateTime,
        historyDatesEndUTC: DateTime,
        weatherResolution: String
    ): Observable<WeatherChart> {
        // Single RAIN series turned into a chart; scheduling and error handling are left to the
        // subscriber in fetchData.
        return FieldSenseApplication.instance.tychoService.fetchWeatherHistory(
            weatherStationId,
            HistorySensorDataType.RAIN,
            timezone,
            historyDatesStartUTC,
            historyDatesEndUTC,
            weatherResolution
        )
        .map { rainHistory ->
            return@map WeatherResponseAdapter.convert(
                listOf(rainHistory),
                weatherResolution,
                historyDatesStartUTC,
                historyDatesEndUTC
            )
        }
    }

    private fun requestWeatherHistoryDataForEvaporation(
        weatherStationId: String,
        timezone: String,
        historyDatesStartUTC: DateTime,
        historyDatesEndUTC: DateTime,
        weatherResolution: String
    ): Observable<WeatherChart> {
        // If either request fails, zip fails as a whole and no evaporation chart is produced.
        return Observables.zip(
            FieldSenseApplication.instance.tychoService.fetchWeatherHistory(
                weatherStationId,
                HistorySensorDataType.AIR_TEMP,
                timezone,
                historyDatesStartUTC,
                historyDatesEndUTC,
                weatherResolution
            ),
            FieldSenseApplication.instance.tychoService.fetchWeatherHistory(
                weatherStationId,
                HistorySensorDataType.HUMIDITY,
                timezone,
                historyDatesStartUTC,
                historyDatesEndUTC,
                weatherResolution
            )
        )
        .map { (airTempHistory, airHumidityHistory) ->
            return@map WeatherResponseAdapter.convert(
                listOf(airTempHistory, airHumidityHistory),
                weatherResolution,
                historyDatesStartUTC,
                historyDatesEndUTC
            )
        }
    }

    /**
     * Finds the newest complete wind direction and speed in windData and sets windCondition from
     * the speed alone; without a usable speed, windCondition is left unchanged.
     */
    private fun analyseWindCondition(context: Context) {
        val windData = windData ?: return
        val restData = windData.data ?: return

        // WindDirection.valueOf throws unless the stored string exactly matches the name of a
        // WindDirection constant.
        val windDirection = restData.firstOrNull { it.sensor == HistorySensorDataType.WIND_DIRECTION }
            ?.let { history ->
                history.values.lastOrNull { it.stringValue != null && history.incompleteBuckets.contains(it.timestamp) == false }
            }
            ?.let { WindDirection.valueOf(it.stringValue!!) }

        // Newest complete speed reading; the !! below is covered by the floatValue != null filter.
        val windSpeed = restData.firstOrNull { it.sensor == HistorySensorDataType.WIND }
            ?.let { history ->
                history.values.lastOrNull { it.floatValue != null && history.incompleteBuckets.contains(it.timestamp) == false }
            }
            ?.let { it.floatValue!! }

        // Checked top down: a speed of 6 is BAD, 4 or exactly 5 is POOR, 2 or exactly 3 is GOOD,
        // and 1 or less is POOR with a fixed message.
        windSpeed?.let { windSpeed: Float ->
            when {
                windSpeed > 5f -> {
                    // These formatted strings must contain a newline: without a direction this
                    // branch keeps only the text before the first newline, and an indexOf of -1
                    // would make removeRange fail.
                    var content = context.getString(R.string.spraying_condition__wind_content_bad_formatted)
                    // The BAD text names the opposite of the measured direction.
                    content = windDirection?.let {
                        String.format(content, context.getString(it.getOppositeDirection().titleRes))
                    } ?: content.removeRange(content.indexOf("\n"), content.length)
                    this.windCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__wind_title),
                        content,
                        R.drawable.ic_wind,
                        SprayingConditionState.BAD
                    )
                }

                windSpeed > 3f -> {
                    // Unlike the BAD case, with no direction this drops the first line, including
                    // its newline, and keeps the rest.
                    var content = context.getString(R.string.spraying_condition__wind_content_poor_formatted)
                    content = windDirection?.let {
                        String.format(content, context.getString(it.getOppositeDirection().titleRes))
                    } ?: content.removeRange(0, content.indexOf("\n") + 1)
                    this.windCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__wind_title),
                        content,
                        R.drawable.ic_wind,
                        SprayingConditionState.POOR
                    )
                }

                windSpeed > 1f -> {
                    var content = context.getString(R.string.spraying_condition__wind_content_good_formatted)
                    // GOOD names the measured direction itself, not its opposite.
                    content = windDirection?.let {
                        String.format(content, context.getString(it.titleRes))
                    } ?: content.removeRange(content.indexOf("\n"), content.length)
                    this.windCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__wind_title),
                        content,
                        R.drawable.ic_wind,
                        SprayingConditionState.GOOD
                    )
                }

                else -> {
                    // No direction is formatted into this fixed message.
                    this.windCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__wind_title),
                        context.getString(R.string.spraying_condition__wind_content_poor),
                        R.drawable.ic_wind,
                        SprayingConditionState.POOR
                    )
                }
            }
        }
    }

    /**
     * Uses the first history in the chart, which holds only the RAIN series, and rates by the
     * minutes between the newest reading and the most recent complete bucket that had rain.
     */
    private fun analysePrecipitationCondition(context: Context) {
        val precipitationData = precipitationData ?: return
        val restData = precipitationData.data ?: return

        restData.firstOrNull()?.let { historyData ->
            val values = historyData.values.filter { it.value != null }
            // With no readings at all, the condition is left unchanged rather than set to GOOD.
            if (values.isEmpty()) return
            // floatValue!! assumes every reading with a non-null value also has a float value.
            val lastRainfallRate = values
                .lastOrNull { it.floatValue!! > 0 && historyData.incompleteBuckets.contains(it.timestamp) == false }

            // The reference point is the newest reading's timestamp, even if that bucket is
            // incomplete; minutesSince receives it along with the rainy bucket's timestamp.
            val measurementsAge = lastRainfallRate?.let { minutesSince(values.last().timestamp, it.timestamp) }

            when {
                // No complete bucket with rain anywhere in the 27-hour window rates GOOD.
                measurementsAge == null -> {
                    precipitationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__precipitation_title),
                        context.getString(R.string.spraying_condition__precipitation_content_good),
                        R.drawable.ic_weather_raindrops,
                        SprayingConditionState.GOOD
                    )
                }
                // Example: newest reading at 15:00 and last rain at 13:50 gives 70, which fails
                // this test and lands in POOR; more than 180 dry minutes rates GOOD.
                measurementsAge > 180 -> {
                    precipitationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__precipitation_title),
                        context.getString(R.string.spraying_condition__precipitation_content_good),
                        R.drawable.ic_weather_raindrops,
                        SprayingConditionState.GOOD
                    )
                }
                measurementsAge > 60 -> {
                    precipitationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__precipitation_title),
                        context.getString(R.string.spraying_condition__precipitation_content_poor),
                        R.drawable.ic_weather_raindrops,
                        SprayingConditionState.POOR
                    )
                }
                else -> {
                    // 60 minutes or less since rain rates BAD, and the age is formatted into the
                    // text.
                    precipitationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__precipitation_title),
                        when (measurementsAge) {
                            // The singular string is used only for exactly 1; 0 and every larger
                            // value use the plural one.
                            1L -> String.format(context.getString(R.string.spraying_condition__precipitation_content_bad), measurementsAge)
                            else -> String.format(context.getString(R.string.spraying_condition__precipitation_content_bad_plural), measurementsAge)
                        },
                        R.drawable.ic_weather_raindrops,
                        SprayingConditionState.BAD
                    )
                }
            }
        }
    }

    /**
     * Rates Delta T from the newest complete temperature and humidity pair: below 1 BAD, 1 to
     * under 2 POOR, 2 to under 10 GOOD, 10 to under 12 POOR, 12 or more BAD.
     */
    private fun analyseEvaporationCondition(context: Context) {
        val evaporationData = evaporationData ?: return
        val restData = evaporationData.data ?: return

        // When no pair qualifies, calculateEvaporation returns null and evaporationCondition keeps
        // its previous value.
        calculateEvaporation(restData)?.let { evaporation: Float ->
            when {
                // Low bands use the _low strings and high bands the _high strings, so the text can
                // say which side of the good range the value is on.
                evaporation < 1 -> {
                    evaporationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__evaporation_title),
                        context.getString(R.string.spraying_condition__evaporation_content_bad_low),
                        R.drawable.ic_evaporation,
                        SprayingConditionState.BAD
                    )
                }

                evaporation >= 1 && evaporation < 2 -> {
                    evaporationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__evaporation_title),
                        context.getString(R.string.spraying_condition__evaporation_content_poor_low),
                        R.drawable.ic_evaporation,
                        SprayingConditionState.POOR
                    )
                }

                evaporation >= 2 && evaporation < 10 -> {
                    evaporationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__evaporation_title),
                        context.getString(R.string.spraying_condition__evaporation_content_good),
                        R.drawable.ic_evaporation,
                        SprayingConditionState.GOOD
                    )
                }

                evaporation >= 10 && evaporation < 12 -> {
                    evaporationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__evaporation_title),
                        context.getString(R.string.spraying_condition__evaporation_content_poor_high),
                        R.drawable.ic_evaporation,
                        SprayingConditionState.POOR
                    )
                }

                else -> {
                    evaporationCondition = SprayingCondition(
                        context.getString(R.string.spraying_condition__evaporation_title),
                        context.getString(R.string.spraying_condition__evaporation_content_bad_high),
                        R.drawable.ic_evaporation,
                        SprayingConditionState.BAD
                    )
                }
            }
        }
    }

    /**
     * Walks both series from the newest value backwards and returns Delta T for the first position
     * where both readings are complete and non-null, or null if there is none.
     */
    private fun calculateEvaporation(historyData: List<HistoryData>): Float? {
        val airTemp = historyData.firstOrNull { it.sensor == HistorySensorDataType.AIR_TEMP } ?: return null
        val airHumidity = historyData.firstOrNull { it.sensor == HistorySensorDataType.HUMIDITY } ?: return null

        // Readings are paired by position from the end, not by timestamp, so this relies on both
        // series ending on the same buckets.
        val airTempValues = airTemp.values.reversed()
        val airHumidityValues = airHumidity.values.reversed()

        // Looping to the longer length runs past the shorter list, but the bounds check below
        // skips those indexes.
        val maxDataLength = Math.max(airTempValues.size, airHumidityValues.size)
        for (index in 0 until maxDataLength) {
            if (index < airTempValues.size && index < airHumidityValues.size &&
                airTemp.incompleteBuckets.contains(airTempValues[index].timestamp) == false &&
                airHumidity.incompleteBuckets.contains(airHumidityValues[index].timestamp) == false) {

                val temperatureValue = airTempValues[index].floatValue
                val humidityValue =  airHumidityValues[index].floatValue

                if (temperatureValue != null && humidityValue != null) {
                    // Returns at the first qualifying pair, so older readings never affect the
                    // result.
                    return calculateDeltaT(temperatureValue, humidityValue)
                }
            }
        }

        return null
    }

    /**
     * Delta T is air temperature minus a wet-bulb estimate; the wet-bulb expression is an
     * empirical fit that takes degrees Celsius and percent relative humidity.
     */
    private fun calculateDeltaT(temperatureValue: Float, relativeHumidityValue: Float): Float {
        // Temperature is clamped to 0..35 and humidity only floored at 0, so 40 degrees is treated
        // as 35 and humidity above 100 is used as given.
        val temp = max(min(temperatureValue, 35f), 0f)
        val rh = max(relativeHumidityValue, 0f)

        // Example: 20 degrees and 50 percent give a wet-bulb of about 13.7, so Delta T is about
        // 6.3, which rates GOOD.
        val tw = temp * atan(0.152 * sqrt(rh + 8.3136)) + atan(temp + rh) - atan(rh - 1.6763) + 0.00391838 * rh.toDouble().pow(3.0/2.0) * atan(0.0231 * rh) - 4.686
        return (temp - tw).toFloat()
    }

    /**
     * Reports valid regardless of what data was fetched or rated.
     */
    override fun isValid(): Boolean {
        return true
    }
}
