// Stand-in for Kanisa's field analyses: pest GDD, septoria, sowing and season summary from the seeded presets and the station data.
package com.ralderio.fieldsense.server

import kotlin.math.max
import kotlin.math.min
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

object Analyses {
    private val state get() = ReplacementServers.state
    private fun now() = ReplacementServers.now()

    private fun device(field: Field) = field.deviceId?.let { id -> state.devices.firstOrNull { it.id == id } }
    private fun day(season: Season, monthDay: String, zone: DateTimeZone) = LocalDate.parse("${season.year}-$monthDay").toDateTimeAtStartOfDay(zone)
    private fun point(t: DateTime, v: Any?) = mapOf("timestamp" to t.toString(), "value" to v)

    private fun daily(device: Device, sensor: String, from: DateTime, to: DateTime, zone: DateTimeZone) =
        if (!from.isBefore(to)) emptyList()
        else Weather.buckets(device, sensor, from, to, "1d", zone).filter { it.complete && it.value != null }.map { it.start to it.value as Double }

    private fun pestData(field: Field, season: Season, preset: PestPreset, zone: DateTimeZone): Map<String, Any?> {
        val device = device(field)
        var gdd = 0.0
        val values = device?.let { d ->
            daily(d, "AIR_TEMP", day(season, preset.start, zone), minOf(now(), day(season, preset.end, zone)), zone).map { (t, mean) ->
                gdd += min(max(mean, preset.base.toDouble()), preset.cap.toDouble()) - preset.base
                point(t, Math.round(gdd * 10) / 10.0)
            }
        } ?: emptyList()
        val next = preset.thresholds.firstOrNull { gdd < it.value } ?: preset.thresholds.last()
        val overview = if (device == null) null else mapOf("type" to preset.threat, "base" to preset.base, "risk" to next.risk, "gdd" to Math.round(gdd * 10) / 10.0,
            "progress" to Math.round(min(1.0, gdd / next.value) * 1000) / 1000.0, "generation" to next.generation)
        return mapOf("overview" to overview, "thresholds" to preset.thresholds, "values" to values)
    }

    fun pest(field: Field, season: Season, threat: String, zone: DateTimeZone): Map<String, Any?> {
        val preset = state.seed.pests.firstOrNull { it.threat == threat } ?: throw HttpError(404, "threat $threat")
        return pestData(field, season, preset, zone)
    }

    fun septoria(field: Field, season: Season): Map<String, Any?> {
        val start = state.overrides.firstOrNull { it.fieldId == field.id && it.seasonId == season.id }?.let { State.date(it.septoriaSince) }
            ?: day(season, "04-01", DateTimeZone.UTC)
        val end = if (start.isAfter(day(season, "08-01", DateTimeZone.UTC))) start.withDate(start.year + 1, 8, 1).withTimeAtStartOfDay() else day(season, "08-01", DateTimeZone.UTC)
        val hour = now().withZone(DateTimeZone.UTC).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
        val from = maxOf(start, hour.minusDays(7))
        val to = minOf(hour, end)
        val device = device(field)
        val series = { sensor: String ->
            if (device == null || !from.isBefore(to)) emptyList() else Weather.buckets(device, sensor, from, to, "1h", DateTimeZone.UTC).filter { it.complete }
        }
        val humidity = series("HUMIDITY").associate { it.start to it.value as Double? }
        var counter = 0
        val values = series("RAIN").map { b ->
            val trigger = when {
                (b.value as Double? ?: 0.0) > 0.2 -> "RAIN"
                (humidity[b.start] ?: 0.0) > 85 -> "HUMIDITY"
                else -> null
            }
            counter = if (trigger == null) 0 else counter + 1
            mapOf("timestamp" to b.start.toString(), "value" to counter, "trigger" to trigger)
        }
        val treatments = state.treatments.filter { it.fieldId == field.id && it.seasonId == season.id && it.type == "SEPTORIA" }
        val protected = treatments.any { t -> State.date(t.timestamp).let { !it.isAfter(now()) && it.plusDays(t.duration).isAfter(now()) } }
        val next = state.seed.septoriaThresholds.firstOrNull { counter < it.value } ?: state.seed.septoriaThresholds.last()
        val risk = when {
            protected -> "PROTECTED"
            values.isEmpty() -> "NO_DATA"
            else -> next.risk
        }
        val overview = mapOf("risk" to risk, "progress" to if (next.risk == "CRITICAL") 100.0 else 100.0 * counter / next.value,
            "analysisStart" to start.toString(), "analysisEnd" to end.toString())
        return mapOf("overview" to overview, "thresholds" to state.seed.septoriaThresholds.map { mapOf("value" to it.value, "risk" to it.risk) },
            "values" to values, "treatments" to treatments.map(Kanisa::treatmentTo))
    }

    fun seeding(field: Field, season: Season, zone: DateTimeZone): Map<String, Any?> {
        val device = device(field)
        val crop = field.seasons[season.id]
        val preset = state.seed.sowings.firstOrNull { it.crop == crop?.crop }
        val today = now().withZone(zone).withTimeAtStartOfDay()
        val days = device?.let { daily(it, "SOIL_TEMP", today.minusDays(14), today, zone) } ?: emptyList()
        if (device == null || preset == null || crop?.sowing != null || days.isEmpty() ||
            now().isBefore(day(season, preset.start, zone)) || now().isAfter(day(season, preset.end, zone).plusDays(1))) {
            return mapOf("overview" to null, "values" to days.map { point(it.first, it.second) })
        }
        val meets = { v: Double -> if (preset.over) v >= preset.target else v <= preset.target }
        val current = Weather.latest(device)?.let { Weather.sample(device, "SOIL_TEMP", it) } ?: days.last().second
        val currentDays = days.reversed().takeWhile { meets(it.second) }.size.toFloat()
        val suitability = when {
            currentDays >= preset.days -> "OPTIMAL"
            meets(current) -> "SUITABLE"
            else -> "UNSUITABLE"
        }
        val overview = mapOf("soilTempBase" to preset.base, "soilTempTarget" to preset.target, "soilTempCurrent" to current,
            "soilTempThreshold" to preset.target, "progress" to min(1f, currentDays / preset.days), "targetDays" to preset.days,
            "currentDays" to currentDays, "suitability" to suitability)
        return mapOf("overview" to overview, "values" to days.map { point(it.first, it.second) })
    }

    private fun summary(device: Device, season: Season, sowing: String?, zone: DateTimeZone): Map<String, Any?> {
        val from = sowing?.let { State.date(it).withZone(zone).withTimeAtStartOfDay() } ?: day(season, "01-01", zone)
        val to = minOf(now(), from.plusYears(1))
        val air = daily(device, "AIR_TEMP", from, to, zone).map { it.second }
        val soil = daily(device, "SOIL_TEMP", from, to, zone).map { it.second }
        return mapOf("airTempMin" to air.minOrNull(), "airTempMax" to air.maxOrNull(), "soilTempMin" to soil.minOrNull(),
            "soilTempMax" to soil.maxOrNull(), "rain" to if (from.isBefore(to)) Weather.sum(device, "RAIN", from, to) else null,
            "growthDays" to air.count { it > 5 }, "frostDays" to air.count { it < 0 },
            "degreeDays" to Math.round(air.sumOf { max(0.0, it - 5) } * 10) / 10.0)
    }

    fun overview(field: Field, season: Season, zone: DateTimeZone): Map<String, Any?> {
        val s = field.seasons[season.id]
        val device = device(field)
        val crop = s?.crop
        val current = device?.let { d ->
            Weather.reading(d, null)?.let { r ->
                mapOf("timestamp" to r["timestamp"], "airTemp" to r["airTemp"], "windAvg" to r["wind"], "rain1h" to r["rain1H"], "humidity" to r["humidity"])
            }
        }
        val pests = state.seed.pests.filter { it.crop == crop }.map { preset ->
            @Suppress("UNCHECKED_CAST")
            val o = pestData(field, season, preset, zone)["overview"] as Map<String, Any?>?
            mapOf("type" to preset.threat, "risk" to o?.get("risk"), "progress" to o?.get("progress"))
        }
        @Suppress("UNCHECKED_CAST")
        val septoria = if (crop == "WHEAT_WINTER") (septoria(field, season)["overview"] as Map<String, Any?>).let {
            mapOf("type" to "SEPTORIA", "risk" to it["risk"], "progress" to it["progress"])
        } else null
        return mapOf(
            "fieldId" to field.id, "season" to mapOf("crop" to crop, "sowing" to s?.sowing), "current" to current,
            "seeding" to seeding(field, season, zone)["overview"], "pests" to pests, "septoria" to septoria,
            "summary" to device?.let { summary(it, season, s?.sowing, zone) },
        )
    }
}
