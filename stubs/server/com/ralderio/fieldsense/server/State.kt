// Stand-in for the backends' stores: the seed file's records and the in-memory state both replacement servers share.
package com.ralderio.fieldsense.server

import com.google.gson.JsonElement
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class Seed(
    val secret: String = "fieldsense",
    val appVersion: String? = null,
    val accessTtlSeconds: Long = 3600,
    val now: String? = null,
    val users: List<User> = emptyList(),
    val farms: List<Farm> = emptyList(),
    val seasons: List<Season> = emptyList(),
    val fields: List<Field> = emptyList(),
    val notes: List<Note> = emptyList(),
    val treatments: List<Treatment> = emptyList(),
    val septoriaOverrides: List<Override> = emptyList(),
    val images: List<ImageDate> = emptyList(),
    val cvrRegistry: Map<String, List<JsonElement>> = emptyMap(),
    val cropNames: Map<String, String> = emptyMap(),
    val news: List<Map<String, String>> = emptyList(),
    val vrm: List<Vrm> = emptyList(),
    val devices: List<Device> = emptyList(),
    val pests: List<PestPreset> = emptyList(),
    val sowings: List<SowingPreset> = emptyList(),
    val septoriaThresholds: List<Threshold> = emptyList(),
)

class User(val id: Int = 0, val email: String = "", val password: String = "", val role: String = "user", val firstName: String = "", val lastName: String = "")
class Member(val userId: Int = 0, val role: String = "owner")
class Farm(
    val id: Int = 0, val name: String? = null, val cvr: String? = null, val ownerUserId: Int = 0,
    val members: List<Member> = emptyList(), val features: Map<String, Boolean> = emptyMap(),
    val settings: MutableMap<String, MutableMap<String, String>> = mutableMapOf(),
)
class Season(val id: Long = 0, val farmId: Int = 0, val yearOffset: Int = 0) {
    val year get() = ReplacementServers.now().year + yearOffset
}
class FieldSeason(var crop: String? = null, var sowing: String? = null)
class Field(
    val id: Long = 0, val farmId: Int = 0, var name: String = "", val mef: String? = null, val size: Double = 0.0,
    val bundle: Int? = null, var deviceId: String? = null, val ring: List<List<Double>> = emptyList(),
    val seasons: MutableMap<Long, FieldSeason> = mutableMapOf(),
)
class Note(var id: Long = 0, var farmId: Int = 0, var fieldId: Long? = null, var type: String? = null, var text: String? = null,
           var createDate: String? = null, var date: String? = null, var href: String? = null, var polygon: List<List<Double?>>? = null)
class Treatment(var id: Long = 0, var fieldId: Long = 0, var seasonId: Long = 0, var type: String = "SEPTORIA", var duration: Int = 10, var timestamp: String = "")
class Override(val fieldId: Long = 0, val seasonId: Long = 0, var septoriaSince: String = "")
class Bundle(val bundle_id: Long = 0, val visible: String? = null, val vitality: String? = null, val variations: String? = null)
class ImageDate(val farmId: Int = 0, val date: String = "", val bundles: List<Bundle> = emptyList())
class Vrm(
    val id: Long = 0, val farmId: Int = 0, val fieldId: Long = 0, val vrmName: String = "", val created: String = "",
    val metaType: String = "FERTILIZING", val allocationUnit: String = "KILOGRAM", val maxAllocation: Float = 0f,
    val ndviIntervals: List<Map<String, Float>> = emptyList(), val ndviDate: String = "", val satellite: String = "",
    val ndvi: List<List<Float?>> = emptyList(), val overrides: List<List<Float?>> = emptyList(),
)
class Outage(val from: String = "", val to: String = "")
class Device(
    val id: String = "", val label: String = "", var farmId: Int? = null, var status: String = "UNCLAIMED",
    var claimedSince: String? = null, var dataStart: String? = null, val lat: Double? = null, val lng: Double? = null,
    val outages: List<Outage> = emptyList(), var retiredSince: String? = null,
) {
    @Transient private var parsedStart: Pair<String?, Long?>? = null
    @Transient private var parsedOutages: List<LongRange>? = null

    val startMillis: Long?
        get() = parsedStart?.takeIf { it.first == dataStart }?.second
            ?: dataStart?.let { State.date(it).millis }.also { parsedStart = dataStart to it }

    val outageRanges: List<LongRange>
        get() = parsedOutages ?: outages.map { State.date(it.from).millis until State.date(it.to).millis }.also { parsedOutages = it }
}
class Threshold(val risk: String = "NONE", val value: Float = 0f, val generation: Int? = null)
class PestPreset(val threat: String = "", val crop: String = "", val base: Float = 0f, val cap: Float = 30f,
                 val start: String = "01-01", val end: String = "12-31", val thresholds: List<Threshold> = emptyList())
class SowingPreset(val crop: String = "", val base: Float = 0f, val target: Float = 0f, val over: Boolean = true,
                   val days: Float = 2f, val start: String = "01-01", val end: String = "12-31")

class State(val seed: Seed) {
    val users = seed.users
    val farms = seed.farms
    val seasons = seed.seasons
    val fields = seed.fields.toMutableList()
    val notes = seed.notes.toMutableList()
    val treatments = seed.treatments.onEach { it.timestamp = rel(it.timestamp) }.toMutableList()
    val overrides = seed.septoriaOverrides.onEach { it.septoriaSince = rel(it.septoriaSince) }.toMutableList()
    val images = seed.images.map { ImageDate(it.farmId, day(it.date), it.bundles) }
    val devices = seed.devices.onEach { d ->
        d.claimedSince = d.claimedSince?.let { stamp(date(it)) }
        d.dataStart = d.dataStart?.let { rel(it) }
    }.toMutableList()
    var nextId = 100000L

    init {
        fields.forEach { f -> f.seasons.values.forEach { s -> s.sowing = s.sowing?.let { rel(it) } } }
        farms.forEach { f -> f.settings["global"]?.replaceAll { k, v -> if (k.endsWith(".start")) rel(v) else v } }
        notes.forEach { n -> n.createDate = n.createDate?.let { rel(it) }; n.date = n.date?.let { day(it) } }
    }

    fun farm(id: Int) = farms.firstOrNull { it.id == id } ?: throw HttpError(404, "farm $id")
    fun season(id: Long) = seasons.firstOrNull { it.id == id } ?: throw HttpError(404, "season $id")
    fun device(id: String) = devices.firstOrNull { it.id == id } ?: throw HttpError(404, "device $id")

    companion object {
        private val relative = Regex("([+-]\\d+)d(?:T(\\d\\d):(\\d\\d))?")

        fun date(text: String): DateTime = relative.matchEntire(text)?.let { m ->
            val day = ReplacementServers.now().withZone(DateTimeZone.UTC).withTimeAtStartOfDay().plusDays(m.groupValues[1].toInt())
            day.plusHours(m.groupValues[2].ifEmpty { "0" }.toInt()).plusMinutes(m.groupValues[3].ifEmpty { "0" }.toInt())
        } ?: DateTime.parse(text).withZone(DateTimeZone.UTC)

        fun rel(text: String) = date(text).toString()
        fun day(text: String): String = date(text).toString("yyyy-MM-dd")
        fun stamp(t: DateTime): String = t.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    }
}
