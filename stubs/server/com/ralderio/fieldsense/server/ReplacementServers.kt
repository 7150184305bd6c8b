// Stand-in for the FieldSense backends: starts the replacement Kanisa (:8181) and Tycho (:8182) servers on loopback from seed.json.
package com.ralderio.fieldsense.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class HttpError(val status: Int, message: String = "") : RuntimeException(message)

class Reply(val status: Int, val body: Any? = null, val bytes: ByteArray? = null, val type: String = "application/json")

class Claims(val typ: String = "", val uid: Int = 0, val fid: Int? = null, val role: String = "", val exp: Long = 0)

class Call(val parts: List<String>, val query: Map<String, String>, val body: String, val claims: Claims?) {
    fun p(i: Int) = parts[i]
    fun q(name: String) = query[name]
    fun json(): JsonElement = JsonParser.parseString(body.ifBlank { "{}" })
    fun auth() = claims ?: throw HttpError(401)
    fun farm() = auth().fid ?: throw HttpError(403, "no farm in token")
    fun unquoted(): String = runCatching { JsonParser.parseString(body) }.getOrNull()
        ?.takeIf { it.isJsonPrimitive }?.asString ?: body
}

class Route(val method: String, pattern: String, val open: Boolean = false, val handler: (Call) -> Reply) {
    val segments = pattern.split("/").filter { it.isNotEmpty() }
    fun matches(method: String, parts: List<String>) = method == this.method && parts.size == segments.size &&
        segments.indices.all { segments[it] == "*" || segments[it] == parts[it] }
}

object ReplacementServers {
    const val KANISA_PORT = 8181
    const val TYCHO_PORT = 8182
    val gson: Gson = GsonBuilder().create()
    var seedFile: File = listOf("stubs/server/seed.json", "../stubs/server/seed.json").map(::File).firstOrNull { it.exists() }
        ?: File("stubs/server/seed.json")
    var fixedNow: DateTime? = null
    var appVersion: String? = null
    var accessTtlSeconds: Long = 3600
    lateinit var state: State
        private set
    private val servers = mutableListOf<HttpServer>()

    fun now(): DateTime = fixedNow ?: DateTime.now(DateTimeZone.UTC)

    @Synchronized
    fun start() {
        if (servers.isNotEmpty()) return
        reset()
        servers += serve(KANISA_PORT, "/api/v2/", Kanisa.routes)
        servers += serve(TYCHO_PORT, "/", Tycho.routes)
    }

    @Synchronized
    fun reset() {
        val seed = gson.fromJson(seedFile.readText(), Seed::class.java)
        appVersion = seed.appVersion
        accessTtlSeconds = seed.accessTtlSeconds
        fixedNow = seed.now?.let { DateTime.parse(it).withZone(DateTimeZone.UTC) }
        state = State(seed)
    }

    @Synchronized
    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    fun restart() {
        stop()
        start()
    }

    fun imageFile(id: String) = File(seedFile.parentFile, "images/$id.png")

    private fun serve(port: Int, prefix: String, routes: List<Route>): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> handle(ex, prefix, routes) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "replacement-server-$port").apply { isDaemon = true } }
        server.start()
        return server
    }

    private fun handle(ex: HttpExchange, prefix: String, routes: List<Route>) {
        val reply = try {
            val path = ex.requestURI.rawPath
            if (!path.startsWith(prefix)) throw HttpError(404)
            val parts = path.removePrefix(prefix).split("/").filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
            val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
                val (k, v) = it.split("=", limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v.replace("+", "%2B"), "UTF-8")
            }
            val route = routes.firstOrNull { it.matches(ex.requestMethod, parts) } ?: throw HttpError(404)
            val claims = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { Tokens.verify(it, "access") }
            if (!route.open && claims == null) throw HttpError(401)
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) { route.handler(Call(parts, query, body, claims)) }
        } catch (e: HttpError) {
            Reply(e.status, mapOf("error" to e.message))
        } catch (e: Exception) {
            Reply(400, mapOf("error" to e.toString()))
        }
        val bytes = reply.bytes ?: reply.body?.let { gson.toJson(it).toByteArray() }
        ex.responseHeaders.add("Content-Type", reply.type)
        if (reply.status == 204 || bytes == null) {
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.sendResponseHeaders(reply.status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Kanisa http://127.0.0.1:$KANISA_PORT/api/v2/  Tycho http://127.0.0.1:$TYCHO_PORT/")
        Thread.currentThread().join()
    }
}

object Tokens {
    private fun mac(data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(ReplacementServers.state.seed.secret.toByteArray(), "HmacSHA256"))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.toByteArray()))
    }

    fun issue(typ: String, uid: Int, fid: Int?, role: String): String {
        val ttl = if (typ == "access") ReplacementServers.accessTtlSeconds else 3600L * 24 * 365
        val claims = Claims(typ, uid, fid, role, DateTime.now().millis / 1000 + ttl)
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString(ReplacementServers.gson.toJson(claims).toByteArray())
        return "$payload.${mac(payload)}"
    }

    fun verify(token: String, typ: String): Claims? {
        val (payload, sig) = token.split(".").takeIf { it.size == 2 } ?: return null
        if (mac(payload) != sig) return null
        val claims = ReplacementServers.gson.fromJson(String(Base64.getUrlDecoder().decode(payload)), Claims::class.java)
        return claims.takeIf { it.typ == typ && it.exp > DateTime.now().millis / 1000 }
    }
}
