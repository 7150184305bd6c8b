// Stand-in for the Tycho weather-station backend (meteor/...): the farm's devices, measurements, network readings and device lifecycle.
package com.ralderio.fieldsense.server

import com.google.gson.JsonParser
import kotlin.math.floor
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object Tycho {
    private val state get() = ReplacementServers.state
    private val active = setOf("INITIALIZING", "OPERATIONAL")

    val routes = listOf(
        Route("GET", "meteor/devices") { c -> Reply(200, mapOf("devices" to devicesOf(c.farm(), c.q("rainSince")?.let(State::date)))) },
        Route("GET", "meteor/devices/*/measurements") { c -> measurements(c) },
        Route("GET", "meteor/devices/*/forecast/history") { c -> measurements(c) },
        Route("GET", "meteor/network/readings") { c -> network(c) },
        Route("POST", "meteor/devices") { c -> claim(c) },
        Route("POST", "meteor/devices/*/replace") { c -> replace(c) },
        Route("POST", "meteor/devices/*/retire") { c -> retire(c) },
    )

    private fun devicesOf(farmId: Int, rainSince: DateTime?) = state.devices.filter { it.farmId == farmId }.map { d ->
        mapOf(
            "id" to d.id, "label" to d.label, "claimedSince" to d.claimedSince, "status" to d.status,
            "location" to d.lat?.let { mapOf("latitude" to d.lat, "longitude" to d.lng) },
            "dataStart" to d.dataStart, "current" to Weather.reading(d, rainSince),
        )
    }

    private fun owned(c: Call, id: String) = state.device(id).takeIf { it.farmId == c.farm() } ?: throw HttpError(404, "device $id")

    private fun measurements(c: Call): Reply {
        val device = owned(c, c.p(2))
        val sensor = c.q("sensor") ?: throw HttpError(400, "sensor")
        val since = State.date(c.q("since") ?: throw HttpError(400, "since"))
        val until = State.date(c.q("until") ?: throw HttpError(400, "until"))
        val zone = DateTimeZone.forID(c.q("timezone") ?: "UTC")
        val buckets = Weather.buckets(device, sensor, since, until, c.q("resolution")?.ifBlank { null }, zone)
        return Reply(200, mapOf(
            "sensor" to sensor, "since" to since.toString(), "until" to until.toString(),
            "incompleteBuckets" to buckets.filter { !it.complete }.map { it.start.toString() },
            "values" to buckets.map { mapOf("timestamp" to it.start.toString(), "value" to it.value) },
            "accumulated" to if (sensor == "RAIN") Weather.sum(device, "RAIN", since, until) else null,
        ))
    }

    private fun network(c: Call): Reply {
        val sensor = c.q("sensor") ?: throw HttpError(400, "sensor")
        val grid = if ((c.q("level") ?: "1") == "1") 0.5 else 0.1
        val north = c.q("north")?.toDouble() ?: 90.0
        val south = c.q("south")?.toDouble() ?: -90.0
        val west = c.q("west")?.toDouble() ?: -180.0
        val east = c.q("east")?.toDouble() ?: 180.0
        val end = ReplacementServers.now().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
        val start = end.minusHours(24)
        val members = state.devices.filter { d ->
            d.status in active && d.lat != null && d.lng != null && d.lat in south..north && d.lng in west..east
        }
        val clusters = members.groupBy { floor(it.lat!! / grid) to floor(it.lng!! / grid) }.values.map { group ->
            val cluster = mutableMapOf<String, Any?>("location" to mapOf("latitude" to group.map { it.lat!! }.average(), "longitude" to group.map { it.lng!! }.average()))
            val hourly = { s: String -> group.map { d -> Weather.buckets(d, s, start, end, "1h", DateTimeZone.UTC).map { (it.value as Double?) } } }
            when (sensor) {
                "AIR_TEMP_24H", "SOIL_TEMP_24H" -> cluster["median"] = hourly(sensor.removeSuffix("_24H")).let { series ->
                    (0 until 24).map { i -> series.mapNotNull { it[i] }.sorted().let { v -> if (v.isEmpty()) 0.0 else v[v.size / 2] } }
                }
                "RAIN_24H" -> hourly("RAIN").let { series ->
                    cluster["max"] = (0 until 24).map { i -> series.maxOf { it[i] ?: 0.0 } }
                    cluster["accumulatedMax"] = series.maxOf { s -> s.sumOf { it ?: 0.0 } }
                }
                "WIND_AVG" -> cluster["value"] = group.mapNotNull { d -> Weather.latest(d)?.let { Weather.sample(d, "WIND", it) } }.average()
                else -> throw HttpError(400, "unknown sensor $sensor")
            }
            cluster
        }
        return Reply(200, mapOf(
            "windowStart" to start.toString(), "windowEnd" to end.toString(),
            "windowSizeMinutes" to when (sensor) { "RAIN_24H" -> 360; "WIND_AVG" -> 1440; else -> 60 }, "windowStepMinutes" to 60, "clusters" to clusters,
        ))
    }

    private fun claim(c: Call): Reply {
        val body = c.json().asJsonObject
        val label = body["label"]?.asString ?: throw HttpError(400, "label")
        val since = body["since"]?.asString?.let(State::date) ?: ReplacementServers.now()
        val device = state.devices.firstOrNull { it.label.equals(label, true) && it.status == "UNCLAIMED" && it.farmId == null }
            ?: throw HttpError(404, "unknown serial $label")
        device.farmId = c.farm()
        device.status = "INITIALIZING"
        device.claimedSince = State.stamp(since)
        if (device.dataStart == null) device.dataStart = since.toString()
        return Reply(201, mapOf("deviceId" to device.id, "claimedAt" to device.claimedSince))
    }

    private fun jsonBody(c: Call) = JsonParser.parseString(c.unquoted()).asJsonObject

    private fun replace(c: Call): Reply {
        val old = owned(c, c.p(2))
        val body = jsonBody(c)
        val replacement = owned(c, body["replacementId"]?.asString ?: throw HttpError(400, "replacementId"))
        old.status = "RETIRED"
        old.retiredSince = body["retiredSince"]?.asString
        replacement.status = "OPERATIONAL"
        body["claimedSince"]?.asString?.let { replacement.claimedSince = State.stamp(State.date(it)) }
        state.fields.filter { it.deviceId == old.id }.forEach { it.deviceId = replacement.id }
        state.farm(c.farm()).settings["global"]?.let { global ->
            global.keys.filter { it.startsWith("weather.device.${old.label}.") }.forEach { key ->
                global.putIfAbsent(key.replace(".${old.label}.", ".${replacement.label}."), global[key]!!)
            }
        }
        return Reply(204)
    }

    private fun retire(c: Call): Reply {
        val device = owned(c, c.p(2))
        device.retiredSince = jsonBody(c)["since"]?.asString
        device.status = "RETIRED"
        return Reply(204)
    }
}
