/*
 * Computes a fungus infection risk for a crop from hourly rain and humidity history, and exposes
 * it as an analysis item with a title, an icon, a risk label and a treatment countdown. An
 * instance is built either from a CropFungus with preset values, or from a transfer object whose
 * thresholds, points and latest past treatment are copied in. Calling analyse(weatherStationId,
 * completion) resets state, fetches hourly rain and humidity, and then runs the map-based analyse
 * on the main thread. That analyse builds a running count of consecutive wet hours and takes the
 * risk from the first threshold above the final count. currentRisk, progress and data are written
 * along these paths and read by the getters.
 */
package com.ralderio.fieldsense.model.analysis

import android.content.Context

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.repository.service.FieldFungusAnalysisTO
import com.ralderio.fieldsense.repository.service.HistoryData
import com.ralderio.fieldsense.repository.service.TreatmentTO
import com.ralderio.fieldsense.repository.service.WeatherHistoryPoint

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicReference

import org.joda.time.DateTime
import org.joda.time.DateTimeFieldType
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.DurationFieldType
import org.joda.time.Hours
import org.joda.time.Minutes

class FungusAnalysis : IAnalysisItem {

    companion object {
        /**
         * Upper bound of the hour difference that getLastResetHour accepts; only differences in
         * 1..24 are returned.
         */
        private const val resetHours: Int = 24
    }

    override var featureDigitalKey: String? = null
    /**
     * Changed only by the constructors, by reset, and by analyse when some threshold exceeds the
     * final wet-hour count.
     */
    var currentRisk: FungusRisk = FungusRisk.NO_DATA
        private set
    /**
     * Ratio of the final wet-hour count to the matched threshold value; it is forced to 1 for
     * CRITICAL and is 0.01 after a reset.
     */
    var progress: Float = 0.01f
        private set
    private var cropFungus: CropFungus
    var currentTreatment: Treatment? = null
        private set
    /**
     * One point per usable hourly rain sample; each value is the number of consecutive wet hours
     * ending at that timestamp.
     */
    private var data: List<WeatherFungusPoint> = emptyList()

    constructor(
        cropFungus: CropFungus,
        currentRisk: FungusRisk = FungusRisk.NO_DATA,
        progress: Float = 0.01f,
        data: List<WeatherFungusPoint> = emptyList()
    ) {
        this.cropFungus = cropFungus
        // Only SEPTORIA yields a key; every other threat leaves featureDigitalKey null.
        this.featureDigitalKey = getFeatureKey(cropFungus.threat)
        this.currentRisk = currentRisk
        this.progress = progress
        this.data = data
    }

    constructor(to: FieldFungusAnalysisTO) {
        to.overview.progress?.let { progress = it }
        // The risk text must match a FungusRisk constant name exactly, or valueOf throws
        // IllegalArgumentException; a missing risk falls back to NO_DATA.
        to.overview.risk?.let { currentRisk = FungusRisk.valueOf(it) } ?: run { currentRisk = FungusRisk.NO_DATA }
        val analysisStart: DateTime = DateTime.parse(to.overview.analysisStart).withZone(DateTimeZone.UTC)
        val analysisEnd: DateTime = DateTime.parse(to.overview.analysisEnd).withZone(DateTimeZone.UTC)

        // The threat is set to SEPTORIA for all transfer data. Thresholds keep the server order,
        // which analyse relies on because it takes the first match.
        cropFungus = CropFungus(
            threat = Threat.SEPTORIA,
            startDate = analysisStart,
            endDate = analysisEnd,
            thresholds = to.thresholds.map {
                CropFungusThreshold(
                    risk = FungusRisk.valueOf(it.risk),
                    value = it.value
                )
            }
        )

        data = to.values.map { fungusPointDTO ->
            WeatherFungusPoint(
                timestamp = fungusPointDTO.timestamp,
                value = fungusPointDTO.value,
                triggerType = fungusPointDTO.trigger?.let { HistorySensorDataType.valueOf(it) }
            )
        }

        currentTreatment = calculateTreatmentDate(to.treatments)
    }

    /**
     * Skips treatments that start in the future and, among the rest, keeps the one whose end
     * (start plus duration days) is latest. Because isAfter is strict, a tie keeps the earlier
     * entry. Example: A starts 10 days ago for 14 days and B starts 2 days ago for 3 days; A ends
     * later, so A is returned.
     */
    private fun calculateTreatmentDate(treatments: List<TreatmentTO>): Treatment? {
        if (treatments.isEmpty()) {
            return null
        }

        var latestTreatment: Treatment? = null

        for (treatment in treatments) {
            val timestamp = DateTime(treatment.timestamp)
            if (timestamp.isBeforeNow) {
                val endTimestamp = timestamp.withFieldAdded(DurationFieldType.days(), treatment.duration)
                if (latestTreatment == null) {
                    latestTreatment = Treatment(
                        id = treatment.id,
                        fieldId = treatment.fieldId,
                        seasonId = treatment.seasonId,
                        timestamp = timestamp,
                        threat = Threat.valueOf(treatment.type),
                        duration = treatment.duration
                    )
                } else {
                    val latestEnd = latestTreatment.timestamp.withFieldAdded(DurationFieldType.days(), latestTreatment.duration)
                    if (endTimestamp.isAfter(latestEnd)) {
                        latestTreatment = Treatment(
                            id = treatment.id,
                            fieldId = treatment.fieldId,
                            seasonId = treatment.seasonId,
                            timestamp = timestamp,
                            threat = Threat.valueOf(treatment.type),
                            duration = treatment.duration
                        )
                    }
                }
            }
        }
        return latestTreatment
    }

    /**
     * The warning icon appears only at CRITICAL risk; every other risk uses the grey humidity
     * icon.
     */
    override fun getImageRes() =
            if (currentRisk == FungusRisk.CRITICAL) R.drawable.ic_warning else R.drawable.ic_humidity_grey

    override fun getTitle(context: Context): String {
        return context.getString(cropFungus.threat.res)
    }

    override fun getSubtitle(context: Context): String {
        return context.getString(R.string.weather_data_analysis__pest_risk_assessment)
    }

    fun getRiskString(context: Context): String {
        return context.getString(currentRisk.labelRes)
    }

    /**
     * Drops points whose timestamp is listed in incompleteBuckets or whose value is null, then
     * walks the rain series. Rain above 0.2 is checked first; otherwise humidity above 85 at the
     * same timestamp counts. Either one adds one to the running count, and anything else resets it
     * to 0. Example: rain 0, 0.5, 0.3, 0 with humidity 90, 70, 60, 50 gives values 1, 2, 3, 0 and
     * triggers HUMIDITY, RAIN, RAIN, null.
     */
    override fun analyse(data: Map<HistorySensorDataType, HistoryData?>, isDataRangeStart: Boolean) {
        val humidityValues: List<WeatherHistoryPoint> = data[HistorySensorDataType.HUMIDITY]?.let { history ->
            history.values.filter { !history.incompleteBuckets.contains(it.timestamp) && it.value != null }
        } ?: emptyList()

        val rainGradient: List<WeatherHistoryPoint> = data[HistorySensorDataType.RAIN]?.let { history ->
            history.values.filter { !history.incompleteBuckets.contains(it.timestamp) && it.value != null }
        } ?: emptyList()

        val fungusPoints = mutableListOf<WeatherFungusPoint>()
        var currentTriggerType: HistorySensorDataType? = null
        var cropFungusValue = 0f
        rainGradient.forEachIndexed { index, startPoint ->
            val endPoint = humidityValues.find { it.timestamp == startPoint.timestamp }

            val rainDataValue = startPoint.floatValue
            val humidityDataValue = endPoint?.floatValue

            if (rainDataValue != null && rainDataValue > 0.2) {
                cropFungusValue++
                currentTriggerType = HistorySensorDataType.RAIN
            } else if (humidityDataValue != null && humidityDataValue > 85) {
                cropFungusValue++
                currentTriggerType = HistorySensorDataType.HUMIDITY
            } else {
                cropFungusValue = 0f
                currentTriggerType = null
            }

            fungusPoints.add(
                WeatherFungusPoint(
                    timestamp = startPoint.timestamp,
                    value = cropFungusValue,
                    triggerType = currentTriggerType
                )
            )
        }

        // data is replaced even when empty; in that case the risk and progress keep their previous
        // values.
        this.data = fungusPoints

        val start = fungusPoints.firstOrNull()
        val end = fungusPoints.lastOrNull()

        if (start != null && end != null) {
            // Walks backward to the last point with a value. Every point built above has a value,
            // so this returns the last point.
            val reversedFungusPoints = this.data.listIterator(this.data.size)
            val lastNotNullPoint = reversedFungusPoints.run {
                var value: WeatherFungusPoint? = null
                while (value == null && hasPrevious()) {
                    val next = previous()
                    if (next.value != null) {
                        value = next
                    }
                }
                value
            }

            if (lastNotNullPoint != null) {
                // Picks the first threshold, in list order, whose value exceeds the count.
                // Example: thresholds 6, 12, 24 and a final count of 8 select the 12 entry, so
                // progress is 8/12 ≈ 0.67. If no threshold exceeds the count, risk and progress
                // stay unchanged.
                val nextRisk = cropFungus.thresholds.find {
                    lastNotNullPoint.value!! < it.value
                }

                if (nextRisk != null) {
                    currentRisk = nextRisk.risk
                    progress = if (currentRisk == FungusRisk.CRITICAL) {
                        1f
                    } else {
                        lastNotNullPoint.value!! / nextRisk.value
                    }
                }
            }
        }
    }

    fun hasData(): Boolean {
        return data.isNotEmpty()
    }

    override fun getValidPeriod(): Pair<DateTime, DateTime> {
        return Pair(cropFungus.startDate, cropFungus.endDate)
    }

    /**
     * Returns the same CropFungus instance, so date changes made by updateDate are visible through
     * it.
     */
    val fungus get() = cropFungus

    fun getTypes(): List<HistorySensorDataType?> {
        return data.map { it.triggerType }
    }

    /**
     * Same order and length as getTypes, so index i in both lists refers to the same hour.
     */
    fun getData(): List<WeatherHistoryPoint> {
        return data.map { WeatherHistoryPoint(it.timestamp, it.value) }
    }

    /**
     * Both bounds are exclusive: the analysis runs only while now lies strictly between the start
     * and end dates.
     */
    override fun isValid(): Boolean {
        return cropFungus.startDate.isBeforeNow && cropFungus.endDate.isAfterNow
    }

    fun isProtected(): Boolean {
        return currentRisk == FungusRisk.PROTECTED
    }

    /**
     * A null date is ignored. If the new start falls after the end, the end moves to the year
     * after the start's year and keeps its month and day.
     */
    fun updateDate(date: DateTime?) {
        date?.let {
            cropFungus.startDate = it
            if (it.isAfter(cropFungus.endDate)) {
                cropFungus.endDate = cropFungus.endDate.withField(DateTimeFieldType.year(), it.year + 1)
            }
        }
    }

    /**
     * Formats the remaining protection as days:hh:mm. Example: 1 day, 3 hours and 5 minutes left
     * gives days 1, hours 27 and minutes 1625 − 1620 = 5, with leftHours 27 − 24 = 3, which
     * formats as "1:03:05". Without a treatment the result is "0:00:00".
     */
    fun getProtectionCountDown(): String {
        currentTreatment?.let {
            val now = DateTime.now()
            val endOfProtection = it.timestamp.plusDays(it.duration)

            val days = Days.daysBetween(now, endOfProtection).days
            val hours = Hours.hoursBetween(now, endOfProtection).hours
            val minutes = Minutes.minutesBetween(now, endOfProtection).minutes - (hours * 60)
            val leftHours = hours - (days * 24)

            var h = String.format("%d", leftHours)
            if(leftHours < 10) {
                h = String.format("0%d", leftHours)
            }
            var m = String.format("%d", minutes)
            if(minutes < 10) {
                m = String.format("0%d", minutes)
            }

            return String.format( "%d:%s:%s", days, h, m)
        }

        return "0:00:00"
    }

    /**
     * Skips null values and records the preceding non-null point each time a zero follows a
     * non-zero value. It returns the hours from that point to until only when they lie in
     * 1..resetHours. Example: values 3, 2, 0 at hours 10, 11, 12 with until at 15 record hour 11,
     * so the method returns 4.
     */
    fun getLastResetHour(values: List<WeatherHistoryPoint>, until: DateTime): Int? {
        var lastNotNullPoint: WeatherHistoryPoint? = null

        values.fold(null as? WeatherHistoryPoint) { lastPoint, current ->
            val currentValue = current.floatValue
            if (currentValue != null) {
                val lastPointValue = lastPoint?.floatValue

                if (currentValue == 0f && lastPointValue != 0f) {
                    lastNotNullPoint = lastPoint
                }

                current
            } else {
                lastPoint
            }
        }

        return if(lastNotNullPoint != null) {
            val diff = Hours.hoursBetween(lastNotNullPoint!!.timestamp, until).hours
            if(diff in 1..resetHours) {
                return diff
            }
            null
        } else {
            null
        }
    }

    /**
     * reset runs first, so outside the valid period completion(false) still leaves NO_DATA, 0.01
     * progress and empty data.
     */
    fun analyse(weatherStationId: String, completion: (Boolean) -> Unit) {
        reset()
        fetchData(weatherStationId, completion)
    }

    private fun reset() {
        data = emptyList()

        currentRisk = FungusRisk.NO_DATA
        progress = 0.01f
    }

    private fun fetchData(weatherStationId: String, completion: (Boolean) -> Unit) {
        if(isValid()) {
            // Passes the device's default zone id to the service, while the interval bounds
            // themselves are in UTC.
            val timeZone = DateTime.now().toLocalDateTime().toDateTime().zone.id
            // Truncates now to the full UTC hour. The interval starts seven days earlier, or at
            // the hour-truncated start date if that is later, and ends one hour after now, with 1h
            // buckets.
            val now = DateTime.now().withZone(DateTimeZone.UTC).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
            val historySensorDataDays = -7
            var intervalStart = now.plusDays(historySensorDataDays)
            if (intervalStart.isBefore(fungus.startDate)) {
                intervalStart =
                    fungus.startDate.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
            }
            val intervalEnd = now.plusHours(1)

            // These two variables carry each other's data type in their names. The zip order,
            // together with the map below, still sends each series to its own key.
            val humidityHistory = FieldSenseApplication.instance.tychoService.fetchWeatherAnalysis(
                weatherStationId,
                HistorySensorDataType.RAIN,
                timeZone,
                intervalStart,
                intervalEnd,
                "1h"
            )

            val rainHistory = FieldSenseApplication.instance.tychoService.fetchWeatherAnalysis(
                weatherStationId,
                HistorySensorDataType.HUMIDITY,
                timeZone,
                intervalStart,
                intervalEnd,
                "1h"
            )

            // The AtomicReference lets both the success lambda and the error handler reach the
            // same CompositeDisposable, so either one can clear it after the single result.
            val subscriptions = AtomicReference<CompositeDisposable?>(CompositeDisposable())
            subscriptions.get()?.add(
                Observables.zip(
                    rainHistory,
                    humidityHistory
                ).subscribeOn(
                    Schedulers.io()
                ).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({
                    analyse(mapOf(HistorySensorDataType.HUMIDITY to it.first, HistorySensorDataType.RAIN to it.second))
                    // completion runs after the state has been updated and before the subscription
                    // is cleared.
                    completion(true)
                    subscriptions.get()?.clear()
                }, FungusAnalysisFetchDataClosure2(completion, subscriptions))
            )
        } else {
            completion(false)
        }
    }

    /**
     * Walks the data newest first: the indices below endValue get endValue, endValue − 1 and so
     * on, and the rest get 0. It then reverses the list back to time order. Example: endValue 3
     * over five points gives 0, 0, 1, 2, 3.
     */
    private fun generateMockedValues(endValue: Float, data: List<WeatherFungusPoint>) =
        mutableListOf<WeatherFungusPoint>().also { res ->

            var currentValue = endValue

            data.reversed().forEachIndexed { index, point ->

                if(index < endValue) {
                    res.add(
                        WeatherFungusPoint(
                            timestamp = point.timestamp,
                            value = currentValue,
                            triggerType = point.triggerType
                        )
                    )
                    currentValue -= 1
                } else {
                    res.add(
                        WeatherFungusPoint(
                            timestamp = point.timestamp,
                            value = 0f,
                            triggerType = point.triggerType
                        )
                    )
                }


            }
        }.reversed()

    /**
     * Maps a threat to its feature key; only SEPTORIA has one.
     */
    private fun getFeatureKey(threat: Threat) =
        when(threat) {
            Threat.SEPTORIA -> "FEATURE_WEATHER_ANALYSIS_FUNGUS_SEPTORIA"
            else -> null
        }
}
