// Stand-in for Tycho's measurement store: a seeded, deterministic 10-minute generator per device and sensor, and bucket aggregation.
package com.ralderio.fieldsense.server

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class Bucket(val start: DateTime, val value: Any?, val complete: Boolean)

object Weather {
    const val SLOT = 600_000L
    val directions = listOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")

    private fun mix(a: Long, b: Long): Double {
        var z = a * -7046029254386353131L + b * -4658895280553007687L + 0x632BE59BD9B4E019L
        z = (z xor (z ushr 30)) * -4658895280553007687L
        z = (z xor (z ushr 27)) * -7723592293110705685L
        return ((z xor (z ushr 31)) ushr 11) / (1L shl 53).toDouble()
    }

    private fun smooth(seed: Long, x: Double): Double {
        val i = floor(x).toLong()
        val f = x - i
        val s = f * f * (3 - 2 * f)
        return mix(seed, i) * (1 - s) + mix(seed, i + 1) * s
    }

    private fun round(v: Double) = (v * 100).roundToLong() / 100.0

    fun sample(device: Device, sensor: String, slot: Long): Double? {
        val t = slot * SLOT
        val start = device.startMillis ?: return null
        if (t < start || t >= ReplacementServers.now().millis || device.outageRanges.any { t in it }) return null
        val seed = device.id.hashCode().toLong()
        val hours = t / 3_600_000.0
        val dayOfYear = (t / 86_400_000.0) % 365.25
        val season = -cos(2 * PI * (dayOfYear - 20) / 365.25)
        val hourOfDay = (hours + 1) % 24
        val diurnal = -cos(2 * PI * (hourOfDay - 3) / 24)
        val weather = smooth(seed + 1, hours / 36) - 0.5
        val wet = smooth(seed + 2, hours / 12)
        val dayLength = 12 + 5 * season
        val light = hourOfDay - (12.5 - dayLength / 2)
        val sun = if (light in 0.0..dayLength) sin(PI * light / dayLength) else 0.0
        val wind = 1 + 7 * smooth(seed + 3, hours / 8) + 1.5 * mix(seed + 4, slot)
        val value = when (sensor) {
            "AIR_TEMP" -> 8.5 + 8.5 * season + 4 * diurnal + 10 * weather
            "SOIL_TEMP" -> 9 + 8 * season + 1.2 * diurnal + 4 * weather
            "HUMIDITY" -> min(100.0, max(30.0, 78 + 30 * (wet - 0.5) - 10 * diurnal))
            "RAIN" -> if (wet > 0.68) (wet - 0.68) * 0.4 * (0.5 + mix(seed + 5, slot)) else 0.0
            "WIND" -> wind
            "WIND_MAX" -> wind * (1.3 + 0.5 * mix(seed + 6, slot))
            "PRESSURE" -> 1013 + 24 * (smooth(seed + 7, hours / 48) - 0.5) - 8 * (wet - 0.5)
            "LUX" -> floor(sun * (60_000 + 40_000 * season) * (1 - 0.6 * wet))
            "UV" -> sun * (4.5 + 3.5 * season) * (1 - 0.5 * wet)
            "WIND_DIRECTION" -> return (smooth(seed + 8, hours / 24) * 32).toLong().mod(16).toDouble()
            else -> throw HttpError(400, "unknown sensor $sensor")
        }
        return round(value)
    }

    fun slotsBetween(from: DateTime, until: DateTime) = ((from.millis + SLOT - 1) / SLOT) until ((until.millis + SLOT - 1) / SLOT)

    fun latest(device: Device): Long? {
        val now = ReplacementServers.now().millis / SLOT - 1
        return (now downTo now - 6 * 24 * 7).firstOrNull { sample(device, "AIR_TEMP", it) != null }
    }

    fun sum(device: Device, sensor: String, from: DateTime, until: DateTime) =
        round(slotsBetween(from, until).sumOf { sample(device, sensor, it) ?: 0.0 })

    fun buckets(device: Device, sensor: String, since: DateTime, until: DateTime, resolution: String?, zone: DateTimeZone): List<Bucket> {
        val res = resolution ?: "10m"
        val n = res.dropLast(1).toInt()
        val unit = res.last()
        val width = n * if (unit == 'm') 60_000L else 3_600_000L
        var start = if (unit == 'd' || unit == 'w') since.withZone(zone).withTimeAtStartOfDay() else DateTime(since.millis / SLOT * SLOT, zone)
        val now = ReplacementServers.now()
        val result = mutableListOf<Bucket>()
        while (start.isBefore(until)) {
            val end = when (unit) { 'd' -> start.plusDays(n); 'w' -> start.plusWeeks(n); else -> start.plus(width) }
            val samples = slotsBetween(start, end).map { sample(device, sensor, it) }
            val values = samples.filterNotNull()
            val value: Any? = when {
                values.isEmpty() -> null
                sensor == "WIND_DIRECTION" -> directions[values.first().toInt()]
                sensor == "RAIN" -> round(values.sum())
                sensor == "WIND_MAX" -> values.maxOrNull()
                else -> round(values.average())
            }
            result += Bucket(start.withZone(DateTimeZone.UTC), value, values.size == samples.size && !end.isAfter(now))
            start = end
        }
        return result
    }

    fun reading(device: Device, rainSince: DateTime?): Map<String, Any?>? {
        val slot = latest(device) ?: return null
        val at = DateTime(slot * SLOT, DateTimeZone.UTC)
        val v = { sensor: String -> sample(device, sensor, slot) }
        val trend = (v("PRESSURE") ?: 0.0) - (sample(device, "PRESSURE", slot - 18) ?: v("PRESSURE") ?: 0.0)
        return mapOf(
            "timestamp" to at.toString(),
            "pressureTrend" to if (trend > 0.5) "rising" else if (trend < -0.5) "falling" else "still",
            "humidity" to v("HUMIDITY")?.toInt(),
            "airTemp" to v("AIR_TEMP"), "soilTemp" to v("SOIL_TEMP"), "pressure" to v("PRESSURE"), "uv" to v("UV"),
            "wind" to v("WIND"), "windMax" to v("WIND_MAX"),
            "rain1H" to sum(device, "RAIN", at.minusMinutes(50), at.plusMinutes(10)),
            "rainAcc" to sum(device, "RAIN", rainSince ?: at.minusHours(24), at.plusMinutes(10)),
            "lux" to v("LUX")?.toInt(),
            "windDirection" to v("WIND_DIRECTION")?.let { directions[it.toInt()] },
        )
    }
}
