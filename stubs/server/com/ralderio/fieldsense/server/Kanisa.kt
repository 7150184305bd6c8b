// Stand-in for the Kanisa farm backend (/api/v2/): users, tokens, farms, seasons, fields, notes, treatments, images, analyses, VRM.
package com.ralderio.fieldsense.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object Kanisa {
    private val state get() = ReplacementServers.state
    private val crops = setOf("NONE", "OTHER", "POTATOES", "CORN", "BARLEY_SPRING", "BARLEY_WINTER", "WHEAT_WINTER", "RAPESEED_SPRING",
        "RAPESEED_WINTER", "RYE_WINTER", "GRAIN_SPRING", "GRAIN_WINTER", "GRASS_OR_FORAGE", "CABBAGE")
    private val done = mapOf("ok" to true)

    val routes = listOf(
        Route("GET", "version/android-app", open = true) { ReplacementServers.appVersion?.let { v -> Reply(200, v) } ?: Reply(204) },
        Route("POST", "passwords/reset", open = true) { Reply(204) },
        Route("GET", "images/new/*", open = true) { c -> image(c.p(2)) },
        Route("POST", "users/authenticate", open = true) { c -> login(c) },
        Route("POST", "tokens/refresh", open = true) { c -> refresh(c) },
        Route("POST", "users/*/impersonate") { c -> impersonate(c) },
        Route("GET", "users/*/farms") { c -> Reply(200, farmsOf(self(c))) },
        Route("GET", "users/*/settings") { c -> self(c); Reply(200, emptyMap<String, Any>()) },
        Route("PUT", "users/*/settings") { c -> self(c); Reply(204) },
        Route("POST", "farms/*/authenticate") { c -> farmLogin(c) },
        Route("GET", "farms/*/features") { c -> Reply(200, mapOf("features" to farm(c).features)) },
        Route("GET", "farms/*/settings") { c -> farm(c).settings.let { Reply(200, mapOf("global" to (it["global"] ?: emptyMap()), "personal" to (it["personal"] ?: emptyMap()))) } },
        Route("PUT", "farms/*/settings") { c -> putSettings(c) },
        Route("GET", "farms/*/seasons") { c -> seasons(c) },
        Route("GET", "seasons/*/fields") { c -> seasonFields(c) },
        Route("PUT", "fields/*/name") { c -> field(c).name = c.unquoted(); Reply(204) },
        Route("PUT", "fields/*/device-id") { c -> field(c).deviceId = c.json().asJsonObject["deviceId"]?.takeIf { !it.isJsonNull }?.asString; Reply(204) },
        Route("POST", "fields/connect-to-device") { c -> connect(c) },
        Route("PUT", "fields/*/seasons/*") { c -> setSeason(c, field(c), c.p(3).toLong(), c.json().asJsonObject); Reply(204) },
        Route("POST", "fields/update-seasons") { c -> updateSeasons(c) },
        Route("GET", "fvm/fields") { c -> cvrFields(c) },
        Route("POST", "fields") { c -> createFields(c) },
        Route("GET", "fields/*/analysis/overview") { c -> Reply(200, Analyses.overview(field(c), season(c), zone(c))) },
        Route("GET", "fields/*/analysis/pests/*") { c -> Reply(200, Analyses.pest(field(c), season(c), c.p(4), zone(c))) },
        Route("GET", "fields/*/analysis/septoria") { c -> Reply(200, Analyses.septoria(field(c), season(c))) },
        Route("GET", "fields/*/analysis/seeding") { c -> Reply(200, Analyses.seeding(field(c), season(c), zone(c))) },
        Route("GET", "farms/*/analysis") { c -> farmAnalysis(c) },
        Route("GET", "fields/*/analysis/overrides") { c -> getOverride(c) },
        Route("PUT", "fields/*/analysis/overrides") { c -> putOverride(c) },
        Route("GET", "notes") { c -> Reply(200, state.notes.filter { it.farmId == c.farm() && it.fieldId.toString() == c.q("fieldId") }.map(::noteTo)) },
        Route("GET", "farms/*/notes") { c -> farm(c); Reply(200, mapOf("notes" to state.notes.filter { it.farmId == c.farm() }.map(::noteTo))) },
        Route("POST", "notes") { c -> Reply(200, noteTo(saveNote(c, Note(id = state.nextId++, farmId = c.farm()).also { state.notes += it }))) },
        Route("PUT", "notes") { c -> saveNote(c, note(c, c.json().asJsonObject["id"].asLong)); Reply(200, done) },
        Route("DELETE", "notes/*") { c -> state.notes.remove(note(c, c.p(1).toLong())); Reply(200, done) },
        Route("GET", "treatments") { c -> treatments(c) },
        Route("POST", "treatments") { c -> createTreatment(c) },
        Route("PUT", "treatments/*") { c -> updateTreatment(c) },
        Route("DELETE", "treatments/*") { c -> state.treatments.remove(treatment(c)); Reply(204) },
        Route("GET", "farms/*/images/dates") { c -> Reply(200, state.images.filter { it.farmId == farm(c).id }.map { it.date }.distinct()) },
        Route("GET", "farms/*/images") { c -> images(c) },
        Route("GET", "news") { Reply(200, mapOf("news" to state.seed.news)) },
        Route("GET", "farms/*/vrm") { c -> vrmList(c) },
        Route("GET", "vrm/*") { c -> vrm(c) },
        Route("GET", "fields/*/ndvi") { c -> ndvi(c) },
    )

    private fun user(id: Int) = state.users.firstOrNull { it.id == id } ?: throw HttpError(404, "user $id")

    private fun tokens(uid: Int, fid: Int?, role: String) = mapOf(
        "userId" to uid, "role" to role, "farmId" to fid,
        "accessToken" to Tokens.issue("access", uid, fid, role), "refreshToken" to Tokens.issue("refresh", uid, fid, role),
    )

    private fun login(c: Call): Reply {
        val body = c.json().asJsonObject
        val user = state.users.firstOrNull { it.email.equals(body["username"]?.asString, true) }
        if (user == null || user.password != body["password"]?.asString) throw HttpError(401, "wrong credentials")
        return Reply(200, tokens(user.id, null, user.role))
    }

    private fun refresh(c: Call): Reply {
        val claims = c.json().asJsonObject["refreshToken"]?.asString?.let { Tokens.verify(it, "refresh") } ?: throw HttpError(401)
        return Reply(200, mapOf("userId" to claims.uid, "farmId" to claims.fid, "role" to claims.role,
            "accessToken" to Tokens.issue("access", claims.uid, claims.fid, claims.role)))
    }

    private fun impersonate(c: Call): Reply {
        if (user(c.auth().uid).role != "staff") throw HttpError(403)
        val target = user(c.p(1).toInt())
        return Reply(200, tokens(target.id, null, target.role))
    }

    private fun self(c: Call): Int = c.p(1).toInt().takeIf { it == c.auth().uid } ?: throw HttpError(403)

    private fun farmsOf(uid: Int) = state.farms.mapNotNull { farm ->
        farm.members.firstOrNull { it.userId == uid }?.let { member ->
            val owner = user(farm.ownerUserId)
            mapOf("farmId" to farm.id, "role" to member.role, "name" to farm.name, "cvr" to farm.cvr,
                "owner" to mapOf("email" to owner.email, "firstName" to owner.firstName, "lastName" to owner.lastName))
        }
    }

    private fun member(c: Call, farmId: Int) = state.farm(farmId).members.firstOrNull { it.userId == c.auth().uid } ?: throw HttpError(403)

    private fun farm(c: Call): Farm {
        val farm = state.farm(c.p(1).toInt())
        member(c, farm.id)
        return farm
    }

    private fun farmLogin(c: Call): Reply {
        val farm = state.farm(c.p(1).toInt())
        return Reply(200, tokens(c.auth().uid, farm.id, member(c, farm.id).role))
    }

    private fun putSettings(c: Call): Reply {
        val farm = farm(c)
        c.json().asJsonObject.entrySet().forEach { (scope, values) ->
            val target = farm.settings.getOrPut(scope) { mutableMapOf() }
            values.asJsonObject.entrySet().forEach { (k, v) -> if (v.isJsonNull) target.remove(k) else target[k] = v.asString }
        }
        return Reply(204)
    }

    private fun seasons(c: Call) = Reply(200, mapOf("seasons" to state.seasons.filter { it.farmId == farm(c).id }.sortedBy { it.year }
        .map { mapOf("id" to it.id, "name" to it.year.toString(), "year" to it.year) }))

    private fun ownSeason(c: Call, id: Long) = state.season(id).takeIf { it.farmId == c.farm() } ?: throw HttpError(404, "season $id")

    private fun season(c: Call) = ownSeason(c, c.q("seasonId")?.toLong() ?: throw HttpError(400, "seasonId"))

    private fun zone(c: Call): DateTimeZone = DateTimeZone.forID(c.q("timeZone") ?: "UTC")

    fun fieldTo(f: Field, seasonId: Long): Map<String, Any?> {
        val s = f.seasons[seasonId]
        return mapOf(
            "fieldId" to f.id, "seasonId" to seasonId, "name" to f.name, "mef" to f.mef, "deviceId" to f.deviceId,
            "crop" to s?.crop, "sowing" to s?.sowing, "polygon" to mapOf("coordinates" to listOf(f.ring)),
            "bounds" to mapOf("north" to f.ring.maxOf { it[1] }, "east" to f.ring.maxOf { it[0] }, "south" to f.ring.minOf { it[1] }, "west" to f.ring.minOf { it[0] }),
            "status" to true, "size" to f.size, "bundle" to f.bundle,
        )
    }

    private fun seasonFields(c: Call): Reply {
        val season = ownSeason(c, c.p(1).toLong())
        return Reply(200, mapOf("fields" to state.fields.filter { it.farmId == season.farmId }.map { fieldTo(it, season.id) }))
    }

    private fun ownField(c: Call, id: Long) = state.fields.firstOrNull { it.id == id && it.farmId == c.farm() } ?: throw HttpError(404, "field $id")

    private fun field(c: Call) = ownField(c, c.p(1).toLong())

    private fun connect(c: Call): Reply {
        val body = c.json().asJsonObject
        val deviceId = body["deviceId"].asString
        body["fields"].asJsonArray.forEach { ownField(c, it.asLong).deviceId = deviceId }
        return Reply(204)
    }

    private fun setSeason(c: Call, field: Field, seasonId: Long, body: JsonObject) {
        ownSeason(c, seasonId)
        val crop = body["crop"]?.takeIf { !it.isJsonNull }?.asString?.takeIf { it in crops } ?: throw HttpError(400, "crop")
        val sowing = body["sowing"]?.takeIf { !it.isJsonNull }?.asLong?.let { DateTime(it * 1000, DateTimeZone.UTC).toString() }
        field.seasons[seasonId] = FieldSeason(crop, sowing)
    }

    private fun updateSeasons(c: Call): Reply {
        val body = c.json().asJsonObject
        val seasonId = body["seasonId"].asLong
        body["seasons"].asJsonArray.map { it.asJsonObject }.forEach { setSeason(c, ownField(c, it["fieldId"].asLong), seasonId, it) }
        return Reply(204)
    }

    private fun cvrFields(c: Call): Reply {
        val cvr = c.q("cvr") ?: throw HttpError(400, "cvr")
        if (state.farm(c.farm()).cvr != cvr) throw HttpError(403)
        val features = state.seed.cvrRegistry[cvr] ?: throw HttpError(404, "cvr $cvr")
        return Reply(200, mapOf("type" to "FeatureCollection", "totalFeatures" to features.size, "features" to features))
    }

    private fun createFields(c: Call): Reply {
        val body = c.json().asJsonObject
        val farmId = body["userPackageId"]?.asInt ?: c.farm()
        if (farmId != c.farm()) throw HttpError(403)
        val season = state.seasons.filter { it.farmId == farmId }.maxByOrNull { it.year } ?: throw HttpError(409, "no season")
        body["outlines"].asJsonArray.map { it.asJsonObject }.forEach { o ->
            val mef = o["mef"]?.asString
            if (mef != null && state.fields.any { it.farmId == farmId && it.mef == mef }) return@forEach
            val ring = o["polygon"].asJsonObject["coordinates"].asJsonArray[0].asJsonArray.map { p -> p.asJsonArray.map(JsonElement::getAsDouble) }
            val name = o["cropType"]?.asString
            val crop = name?.let { if (it in crops) it else state.seed.cropNames[it] } ?: "OTHER"
            state.fields += Field(state.nextId++, farmId, "", mef, o["size"]?.asDouble ?: 0.0, null, null, ring,
                mutableMapOf(season.id to FieldSeason(crop, null)))
        }
        return Reply(204)
    }

    private fun farmAnalysis(c: Call): Reply {
        val farm = farm(c)
        val season = season(c)
        return Reply(200, mapOf("fields" to state.fields.filter { it.farmId == farm.id && it.deviceId != null }
            .map { Analyses.overview(it, season, zone(c)) }))
    }

    private fun getOverride(c: Call): Reply {
        val field = field(c)
        val season = season(c)
        val o = state.overrides.firstOrNull { it.fieldId == field.id && it.seasonId == season.id } ?: throw HttpError(404, "no override")
        return Reply(200, mapOf("fieldId" to o.fieldId, "seasonId" to o.seasonId, "septoriaSince" to o.septoriaSince))
    }

    private fun putOverride(c: Call): Reply {
        val field = field(c)
        val season = season(c)
        val since = State.rel(c.json().asJsonObject["septoriaSince"].asString)
        state.overrides.removeIf { it.fieldId == field.id && it.seasonId == season.id }
        state.overrides += Override(field.id, season.id, since)
        return Reply(204)
    }

    private fun noteTo(n: Note) = mapOf("id" to n.id, "polygon" to n.polygon, "type" to n.type, "text" to n.text,
        "createDate" to n.createDate, "date" to n.date, "fieldId" to n.fieldId, "href" to n.href)

    private fun note(c: Call, id: Long) = state.notes.firstOrNull { it.id == id && it.farmId == c.farm() } ?: throw HttpError(404, "note $id")

    private fun saveNote(c: Call, note: Note): Note {
        val to = ReplacementServers.gson.fromJson(c.body, Note::class.java)
        to.fieldId?.let { ownField(c, it) }
        note.fieldId = to.fieldId
        note.type = to.type
        note.text = to.text
        note.createDate = to.createDate ?: note.createDate ?: ReplacementServers.now().toString()
        note.date = to.date
        note.href = to.href
        note.polygon = to.polygon
        return note
    }

    fun treatmentTo(t: Treatment) = mapOf("id" to t.id, "fieldId" to t.fieldId, "seasonId" to t.seasonId,
        "timestamp" to t.timestamp, "type" to t.type, "duration" to t.duration)

    private fun treatments(c: Call): Reply {
        val field = ownField(c, c.q("fieldId")?.toLong() ?: throw HttpError(400, "fieldId"))
        val season = season(c)
        return Reply(200, mapOf("treatments" to state.treatments.filter { it.fieldId == field.id && it.seasonId == season.id }
            .sortedBy { it.timestamp }.map(::treatmentTo)))
    }

    private fun treatment(c: Call) = state.treatments.firstOrNull { t -> t.id == c.p(1).toLong() && state.fields.any { it.id == t.fieldId && it.farmId == c.farm() } }
        ?: throw HttpError(404, "treatment")

    private fun createTreatment(c: Call): Reply {
        val body = c.json().asJsonObject
        val field = ownField(c, body["fieldId"].asLong)
        val season = ownSeason(c, body["seasonId"].asLong)
        val t = Treatment(state.nextId++, field.id, season.id, body["type"].asString, body["duration"].asInt, State.rel(body["timestamp"].asString))
        state.treatments += t
        return Reply(200, treatmentTo(t))
    }

    private fun updateTreatment(c: Call): Reply {
        val t = treatment(c)
        val body = c.json().asJsonObject
        body["duration"]?.let { t.duration = it.asInt }
        body["timestamp"]?.let { t.timestamp = State.rel(it.asString) }
        return Reply(204)
    }

    private fun images(c: Call): Reply {
        val farm = farm(c)
        val date = c.q("date") ?: throw HttpError(400, "date")
        val bundles = state.images.filter { it.farmId == farm.id && it.date == date }.flatMap { it.bundles }
        return Reply(200, bundles.associate { b ->
            b.bundle_id.toString() to mapOf("bundle_id" to b.bundle_id, "date" to date, "visible" to b.visible, "vitality" to b.vitality, "variations" to b.variations)
        })
    }

    private fun image(id: String): Reply {
        val file = ReplacementServers.imageFile(id).takeIf { id.matches(Regex("[A-Za-z0-9_-]+")) && it.isFile } ?: throw HttpError(404, "image $id")
        return Reply(200, bytes = file.readBytes(), type = "image/png")
    }

    private fun vrmList(c: Call): Reply {
        val farm = farm(c)
        val skip = c.q("skip")?.toInt() ?: 0
        val limit = c.q("limit")?.toInt() ?: 1000
        return Reply(200, mapOf("maps" to state.seed.vrm.filter { it.farmId == farm.id }.drop(skip).take(limit).map {
            mapOf("id" to it.id, "fieldId" to it.fieldId, "vrmName" to it.vrmName, "created" to State.rel(it.created), "metaType" to it.metaType)
        }))
    }

    private fun vrm(c: Call): Reply {
        val v = state.seed.vrm.firstOrNull { it.id == c.p(1).toLong() && it.farmId == c.farm() } ?: throw HttpError(404, "vrm")
        val ring = ownField(c, v.fieldId).ring
        return Reply(200, mapOf(
            "id" to v.id, "vrmName" to v.vrmName, "created" to State.rel(v.created),
            "maxLat" to ring.maxOf { it[1] }, "minLat" to ring.minOf { it[1] }, "maxLon" to ring.maxOf { it[0] }, "minLon" to ring.minOf { it[0] },
            "allocationUnit" to v.allocationUnit,
            "metaData" to mapOf("metaType" to v.metaType, "fieldId" to v.fieldId, "maxAllocation" to v.maxAllocation),
            "ndviIntervals" to v.ndviIntervals,
            "sourceTiffs" to listOf(mapOf("tiffUrl" to "ndvi/${v.fieldId}/${State.day(v.ndviDate)}.tif", "date" to State.day(v.ndviDate), "satellite" to v.satellite, "weight" to 1)),
            "overrides" to v.overrides,
        ))
    }

    private fun ndvi(c: Call): Reply {
        val field = field(c)
        val dates = c.q("dates")?.split(",") ?: emptyList()
        val maps = state.seed.vrm.filter { it.fieldId == field.id && State.day(it.ndviDate) in dates && (c.q("satellite") == null || it.satellite == c.q("satellite")) }
        return Reply(200, mapOf("ndviMatrices" to maps.map { mapOf("date" to State.day(it.ndviDate), "values" to it.ndvi) }))
    }
}
