/*
 * Builds the time axis for weather history charts: it picks a sampling resolution per sensor type,
 * a list of bucket start times and the axis label text, all driven by the whole-day span from
 * getDaysBetween. Buckets are built in UTC, except getBucketsFromWidth2, which aligns to local
 * midnight, and every label is converted back to the device's default zone before printing. The
 * date pattern is day-first or month-first depending on the imperial-units setting read from
 * AppSettingsStore. getXAxisLabel and getXAxisLabel2 both rewrite the shared dateFormatter field,
 * while getXStringValuesFromDates keeps its own local formatters. getSensor maps each history data
 * type to a new sensor object.
 */
package com.ralderio.fieldsense.weather

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.model.enums.BucketWidth
import com.ralderio.fieldsense.model.weather.AirPressureSensor2
import com.ralderio.fieldsense.model.weather.AirTemperatureSensor2
import com.ralderio.fieldsense.model.weather.DewPointSensor
import com.ralderio.fieldsense.model.weather.EvaporationSensor
import com.ralderio.fieldsense.model.weather.GddSensor
import com.ralderio.fieldsense.model.weather.HistorySensor
import com.ralderio.fieldsense.model.weather.HistorySensorDataType
import com.ralderio.fieldsense.model.weather.HumiditySensor2
import com.ralderio.fieldsense.model.weather.LuminositySensor2
import com.ralderio.fieldsense.model.weather.PrecipitationSensor2
import com.ralderio.fieldsense.model.weather.SoilTemperatureSensor2
import com.ralderio.fieldsense.model.weather.TemperatureSensor
import com.ralderio.fieldsense.model.weather.UvSensor2
import com.ralderio.fieldsense.model.weather.WindAvgSensor
import com.ralderio.fieldsense.model.weather.WindDirectionSensor
import com.ralderio.fieldsense.model.weather.WindMaxSensor
import com.ralderio.fieldsense.repository.stores.AppSettingsStore

import java.util.ArrayList

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat

class WeatherHistoryConstants {
    companion object {
        /**
         * Reassigned on every getXAxisLabel and getXAxisLabel2 call, before it is used, so its
         * pattern always follows the current units setting.
         */
        private var dateFormatter = DateTimeFormat.shortDate()
        private val timeFormatter = DateTimeFormat.shortTime()
        /**
         * Resolved once, when the companion object is first touched, so the application instance
         * must already exist by then.
         */
        private val appSettingsStore: AppSettingsStore = AppSettingsStore.getInstance(FieldSenseApplication.getInstance())

        /**
         * The choice depends only on the day span and the sensor type. For example, a 10-day span
         * gives D1 for RAIN and WIND_DIRECTION, D1 for GDD at any span, and H1 for every other
         * type, because 10 is at most 16.
         */
        fun getResolution(since: DateTime, until: DateTime, sensor: HistorySensorDataType): WeatherResolution? {
            val daysBetween = getDaysBetween(since, until)
            when (sensor) {
                HistorySensorDataType.RAIN -> {
                    if (daysBetween <= 3) {
                        return WeatherResolution.H2
                    } else if (daysBetween <= 32) {
                        return WeatherResolution.D1
                    } else {
                        return WeatherResolution.W1
                    }
                }
                HistorySensorDataType.GDD -> {
                    return WeatherResolution.D1
                }
                HistorySensorDataType.WIND_DIRECTION -> {
                    if (daysBetween <= 3) {
                        return WeatherResolution.H2
                    } else if (daysBetween <= 32) {
                        return WeatherResolution.D1
                    } else {
                        return WeatherResolution.W1
                    }
                }
                else -> {
                    // Spans of three days or fewer, negative spans included, return null rather
                    // than RAW, so callers must handle a missing resolution.
                    if (daysBetween <= 3) {
                        return null
                    } else if (daysBetween <= 8) {
                        return WeatherResolution.M30
                    } else if (daysBetween <= 16) {
                        return WeatherResolution.H1
                    } else if (daysBetween <= 33) {
                        return WeatherResolution.H2
                    } else if (daysBetween <= 66) {
                        return WeatherResolution.H4
                    } else if (daysBetween <= 99) {
                        return WeatherResolution.H6
                    } else if (daysBetween <= 200) {
                        return WeatherResolution.H12
                    } else {
                        return WeatherResolution.D1
                    }
                }
            }
        }

        /**
         * Picks the width through getBucketWidth, then builds the same list as the overload that
         * takes an explicit width; a 2-day span gives TWOHOURS buckets at since, since+2h and so
         * on, up to and including until.
         */
        fun getBuckets(since: DateTime, until: DateTime): List<DateTime> {
            val bucketWidth = getBucketWidth(since, until)
            var start = since.withZone(DateTimeZone.UTC)
            val end = until.withZone(DateTimeZone.UTC)
            val buckets = ArrayList<DateTime>()
            // Hourly widths compare exact instants. Wider buckets compare only UTC day starts, so
            // a bucket that falls later in the day on until's date is still included.
            if (bucketWidth == BucketWidth.TWOHOURS || bucketWidth == BucketWidth.ONEHOUR) {
                while (start <= end) {
                    buckets.add(start)
                    start = start.plus(bucketWidth.width)
                }
            } else {
                while (start.withTimeAtStartOfDay().compareTo(end.withTimeAtStartOfDay()) <= 0) {
                    buckets.add(start)
                    start = start.plus(bucketWidth.width)
                }
                // A span that is not a whole number of weeks gets one extra, shorter bucket. For a
                // 10-day span, 10 % 7 = 3: the loop yields since and since+7d, then stops at
                // since+14d, so the extra bucket is since+7d plus three daily widths, which falls
                // on until's date.
                if (bucketWidth == BucketWidth.WEEKLY) {
                    val daysBetween = getDaysBetween(since, until) % 7
                    if (daysBetween != 0) {
                        // added bucket is not full bucket
                        val lastVisibleBucket = start.minus(bucketWidth.width)
                        val newBucketMs = lastVisibleBucket.millis + BucketWidth.DAILY.width * daysBetween
                        // Built from raw millis, so this bucket carries the default zone rather
                        // than UTC like the others.
                        val newBucket = DateTime(newBucketMs)
                        buckets.add(newBucket)
                    }
                }
            }

            return buckets
        }

        /**
         * Same construction as above, but the caller supplies the width, so ONEHOUR can also be
         * used here.
         */
        fun getBuckets(bucketWidth: BucketWidth, since: DateTime, until: DateTime): List<DateTime> {
            var start = since.withZone(DateTimeZone.UTC)
            val end = until.withZone(DateTimeZone.UTC)
            val buckets = ArrayList<DateTime>()
            if (bucketWidth == BucketWidth.TWOHOURS || bucketWidth == BucketWidth.ONEHOUR) {
                while (start <= end) {
                    buckets.add(start)
                    start = start.plus(bucketWidth.width)
                }
            } else {
                while (start.withTimeAtStartOfDay().compareTo(end.withTimeAtStartOfDay()) <= 0) {
                    buckets.add(start)
                    start = start.plus(bucketWidth.width)
                }
                if (bucketWidth == BucketWidth.WEEKLY) {
                    val daysBetween = getDaysBetween(since, until) % 7
                    if (daysBetween != 0) {
                        // added bucket is not full bucket
                        val lastVisibleBucket = start.minus(bucketWidth.width)
                        val newBucketMs = lastVisibleBucket.millis + BucketWidth.DAILY.width * daysBetween
                        val newBucket = DateTime(newBucketMs)
                        buckets.add(newBucket)
                    }
                }
            }

            return buckets
        }

        /**
         * The label style follows the span: three days or fewer show the time only, exactly four
         * days show date and time on two lines, and longer spans show the date only.
         */
        fun getXStringValuesFromDates(dates: List<DateTime>, since: DateTime, until: DateTime): List<String> {
            val timeFormatter = DateTimeFormat.shortTime()
            var dateFormatter = DateTimeFormat.forPattern("dd/MM")
            if (appSettingsStore.isImperialUnits()) {
                dateFormatter = DateTimeFormat.forPattern("MM/dd")
            }

            val daysBetween = getDaysBetween(since, until)
            return dates.map {
                val currentDate = it.withZone(DateTimeZone.getDefault())
                if (daysBetween <= 3) {
                    // display time
                    val timeString = timeFormatter.print(currentDate)
                    timeString
                } else if (daysBetween <= 4) {
                    val dateString = dateFormatter.print(currentDate)
                    val timeString = timeFormatter.print(currentDate)
                    String.format("%s\n%s", dateString, timeString)
                } else {
                    // display date
                    dateFormatter.print(currentDate)
                }
            }
        }

        /**
         * Always prints only the local time, whatever the span.
         */
        fun getXStringValuesFromTime(dates: List<DateTime>): List<String> {
            val timeFormatter = DateTimeFormat.shortTime()
            return dates.map {
                val time = it.withZone(DateTimeZone.getDefault())
                timeFormatter.print(time)
            }
        }

        /**
         * Only DAILY produces buckets; any other width returns an empty list.
         */
        fun getBucketsFromWidth(bucketWidth: BucketWidth, since: DateTime, until: DateTime): List<DateTime> {
            val buckets = ArrayList<DateTime>()
            var start = since.withZone(DateTimeZone.UTC)
            val end = until.withZone(DateTimeZone.UTC)
            if (bucketWidth == BucketWidth.DAILY) {
                while (start.withTimeAtStartOfDay().compareTo(end.withTimeAtStartOfDay()) <= 0) {
                    buckets.add(start)
                    start = start.plus(bucketWidth.width)
                }
            }

            return buckets
        }

        /**
         * Buckets start at local midnight, and the end is pushed one width past until's day. With
         * DAILY, since Monday 15:00 and until Wednesday 09:00 therefore yield Monday, Tuesday,
         * Wednesday and Thursday at 00:00.
         */
        fun getBucketsFromWidth2(bucketWidth: BucketWidth, since: DateTime, until: DateTime): List<DateTime> {
            val buckets = ArrayList<DateTime>()

            var start = since.withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay()
            val end = until
                    .withZone(DateTimeZone.getDefault())
                    .withTimeAtStartOfDay()
                    .plus(bucketWidth.width)

            while (start <= end) {
                buckets.add(start)
                start = start.plus(bucketWidth.width)
            }

            return buckets
        }

        /**
         * A span of 0 to 3 days gives TWOHOURS, 4 to 32 gives DAILY, and anything above 32 or
         * below 0 gives WEEKLY. ONEHOUR is never chosen here.
         */
        fun getBucketWidth(since: DateTime, until: DateTime): BucketWidth {
            val daysBetween = getDaysBetween(since, until)
            return if (daysBetween < 0 || 3 < daysBetween) {
                if (4 <= daysBetween && 32 >= daysBetween) {
                    BucketWidth.DAILY
                } else {
                    BucketWidth.WEEKLY
                }
            } else {
                BucketWidth.TWOHOURS
            }
        }

        /**
         * Counts calendar days between the two dates' midnights, each in its own zone, so 23:00 on
         * one day to 01:00 on the next counts as 1. The result is negative when until is earlier
         * than since.
         */
        fun getDaysBetween(since: DateTime, until: DateTime): Int {
            return Days.daysBetween(since.withTimeAtStartOfDay(), until.withTimeAtStartOfDay()).days
        }

        /**
         * Same thresholds as getXStringValuesFromDates, applied to a single value, but it
         * overwrites the shared dateFormatter field.
         */
        fun getXAxisLabel(dateTime: DateTime, since: DateTime, until: DateTime): String {
            val duration = getDaysBetween(since, until)
            val date = dateTime.withZone(DateTimeZone.getDefault())
            dateFormatter = if (appSettingsStore.isImperialUnits()) DateTimeFormat.forPattern("MM/dd") else DateTimeFormat.forPattern("dd/MM")
            if (duration <= 3) {
                // display only time
                return timeFormatter.print(date)
            } else if (duration <= 4) {
                val dateString = dateFormatter.print(date)
                val timeString = timeFormatter.print(date)
                return String.format("%s\n%s", dateString, timeString)
            } else {
                return dateFormatter.print(date)
            }
        }

        /**
         * Always a date-only label, whatever the span.
         */
        fun getXAxisLabel2(dateTime: DateTime): String {
            val currentDate = dateTime.withZone(DateTimeZone.getDefault())
            dateFormatter = if (appSettingsStore.isImperialUnits()) DateTimeFormat.forPattern("MM/dd") else DateTimeFormat.forPattern("dd/MM")
            return dateFormatter.print(currentDate)
        }

        /**
         * Returns a new instance on each call, and the when expression must name every enum value
         * to compile.
         */
        fun getSensor(weatherSensor: HistorySensorDataType): HistorySensor {
            return when (weatherSensor) {
                HistorySensorDataType.AIR_SOIL_TEMP -> TemperatureSensor()
                HistorySensorDataType.AIR_TEMP -> AirTemperatureSensor2()
                HistorySensorDataType.SOIL_TEMP -> SoilTemperatureSensor2()
                HistorySensorDataType.HUMIDITY -> HumiditySensor2()
                HistorySensorDataType.LUX -> LuminositySensor2()
                HistorySensorDataType.PRESSURE -> AirPressureSensor2()
                HistorySensorDataType.RAIN -> PrecipitationSensor2()
                HistorySensorDataType.UV -> UvSensor2()
                HistorySensorDataType.WIND -> WindAvgSensor()
                HistorySensorDataType.WIND_MAX -> WindMaxSensor()
                HistorySensorDataType.GDD -> GddSensor()
                HistorySensorDataType.DEW_POINT -> DewPointSensor()
                HistorySensorDataType.EVAPORATION -> EvaporationSensor()
                HistorySensorDataType.WIND_DIRECTION -> WindDirectionSensor()
            }
        }

        /**
         * value holds the interval text for each resolution; RAW carries null instead.
         */
        enum class WeatherResolution(val value: String?) {
            RAW(null), M10("10m"), M30("30m"), H1("1h"), H2("2h"), H3("3h"), H4("4h"), H6("6h"), H12("12h"), H24("24h"), D1("1d"), W1("1w"), W4("4w")
        }
    }
}
