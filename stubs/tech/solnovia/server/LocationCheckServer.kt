package tech.solnovia.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import tech.solnovia.sdk.API_URL_PROPERTY
import tech.solnovia.sdk.getHash

/**
 * Stand-in for the location-check server behind XpointApi, on 127.0.0.1. Every answer is computed
 * from what the client sends: uploads are stored per device, a check is allowed when the device's
 * newest GPS row lies inside a jurisdiction area of the data file (the session's own area when it
 * names one), denied outside, waiting when no GPS row came yet. Keys it is not started with, or
 * whose hash does not match, are answered "Forbidden". start() points the client at it through
 * the API_URL_PROPERTY system property.
 */
class LocationCheckServer(
    private val clientKeys: Set<String>,
    private val checkIntervalSeconds: Int = 30,
    areasFile: File = File("stubs/tech/solnovia/server/jurisdiction-areas.json"),
) : AutoCloseable {
    private val areas = Json.parseToJsonElement(areasFile.readText()).jsonArray.map { it.jsonObject }
    private val stored = ConcurrentHashMap<String, MutableList<JsonElement>>()
    private val forceJobs = ConcurrentHashMap<String, Pair<JsonObject, Long>>()
    private val userAgents = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): LocationCheckServer {
        server.createContext("/api/") { exchange -> exchange.use { handle(it) } }
        server.start()
        System.setProperty(API_URL_PROPERTY, url)
        return this
    }

    override fun close() {
        server.stop(0)
    }

    /** Rows uploaded by a device through one call (gps, wifi, cells, app, pcapp, deviceinfo, metrics). */
    fun stored(deviceId: String, call: String): List<JsonElement> = stored["$deviceId/$call"].orEmpty().toList()

    /** The user agent of the latest request of a call. */
    fun userAgent(call: String): String? = userAgents[call]

    private fun handle(exchange: HttpExchange) {
        val call = exchange.requestURI.path.removePrefix("/api/")
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        exchange.requestHeaders.getFirst("User-Agent")?.let { userAgents[call] = it }
        val key = exchange.requestHeaders.getFirst("X-Client-Key").orEmpty()
        val known = key in clientKeys && exchange.requestHeaders.getFirst("X-Client-Hash") == getHash(key)
        val (status, answer) = when {
            call == "ping" -> 200 to buildJsonObject {
                put("code", "INTERVAL")
                put("serverTime", System.currentTimeMillis())
                put("debugInfo", debugInfo(if (known) "OK" else "Forbidden"))
            }
            !known -> 403 to buildJsonObject { put("debugInfo", debugInfo("Forbidden")) }
            else -> 200 to answer(call, body)
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(call: String, body: JsonObject): JsonObject = when (call) {
        "gps", "wifi", "cells", "app", "pcapp", "deviceinfo" -> {
            store(body.obj("userKey").string("deviceId"), call, body.getValue("rows").jsonArray)
            buildJsonObject { put("debugInfo", debugInfo("stored")) }
        }
        "metrics" -> {
            store(body.obj("clientInfo").string("deviceId"), call, body.getValue("metrics").jsonArray)
            buildJsonObject { put("debugInfo", debugInfo("stored")) }
        }
        "checkStatus" -> checkStatus(body.obj("clientInfo"))
        "initForce" -> UUID.randomUUID().toString().let { jobId ->
            forceJobs[jobId] = body.obj("clientInfo") to System.currentTimeMillis()
            buildJsonObject {
                put("jobId", jobId)
                put("debugInfo", debugInfo("started"))
            }
        }
        "forceResult" -> forceResult(body.string("jobId"))
        "jurisdictionArea" -> {
            val brand = body.obj("clientInfo").stringOrNull("clientBrand")
            val newest = body.getValue("gpsItems").jsonArray.map { it.jsonObject }.maxByOrNull { it.long("timestamp") }
            val containing = newest?.let { gps -> areasFor(brand).filter { it.contains(gps) } }.orEmpty()
            buildJsonObject {
                put("preferableArea", containing.firstOrNull()?.let { apiArea(it) } ?: JsonNull)
                put("candidateAreas", JsonArray(containing.map { apiArea(it) }))
                put("debugInfo", debugInfo(null))
            }
        }
        "jurisdictionAreaDictionary" -> buildJsonObject {
            put("jurisdictionAreas", JsonArray(areasFor(body.stringOrNull("clientBrand")).map { apiArea(it) }))
            put("debugInfo", debugInfo(null))
        }
        "gameTypes" -> {
            val areaId = (body["jurisdictionArea"] as? JsonObject)?.string("id")
            val gameTypes = areasFor(body.stringOrNull("clientBrand"))
                .filter { areaId == null || it.string("id") == areaId }
                .flatMap { area -> area.getValue("gameTypes").jsonArray.map { it.jsonPrimitive.content } }
                .distinct()
            buildJsonObject {
                putJsonArray("gameTypes") { gameTypes.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
                put("debugInfo", debugInfo(null))
            }
        }
        else -> buildJsonObject { put("debugInfo", debugInfo("unknown call $call")) }
    }

    /**
     * A job is pending while its device has sent no GPS row, for at most FORCE_WAIT_MS.
     */
    private fun forceResult(jobId: String): JsonObject {
        val job = forceJobs[jobId]
        val jobStatus = when {
            job == null -> "FAILED"
            newestGps(job.first.string("deviceId")) == null &&
                System.currentTimeMillis() - job.second < FORCE_WAIT_MS -> "PENDING"
            else -> "COMPLETED"
        }
        return buildJsonObject {
            put("debugInfo", debugInfo(null))
            put("jobId", jobId)
            put("jobStatus", jobStatus)
            if (jobStatus == "COMPLETED") put("data", checkStatus(job!!.first))
        }
    }

    private fun checkStatus(clientInfo: JsonObject): JsonObject {
        val gps = newestGps(clientInfo.string("deviceId"))
        val sessionArea = (clientInfo["jurisdictionArea"] as? JsonObject)?.string("id")
        val candidates = areasFor(clientInfo.stringOrNull("clientBrand"))
            .filter { sessionArea == null || it.string("id") == sessionArea }
        val status = when {
            gps == null -> "WAITING"
            candidates.any { it.contains(gps) } -> "ALLOWED"
            else -> "DENIED"
        }
        val requestId = clientInfo.string("requestId")
        return buildJsonObject {
            putJsonArray("errors") {
                if (status == "DENIED") add(buildJsonObject {
                    put("code", OUTSIDE_AREA_ERROR)
                    put("description", "The location is outside of the permitted areas")
                })
            }
            put("requestId", requestId)
            put("status", status)
            put("nextCheckInterval", checkIntervalSeconds)
            put("nextCheckType", "INTERVAL")
            put("debugInfo", debugInfo(null))
            put("jwt", jwt(buildJsonObject {
                put("sub", clientInfo.string("deviceId"))
                put("requestId", requestId)
                put("status", status)
            }))
        }
    }

    private fun store(deviceId: String, call: String, rows: JsonArray) {
        stored.computeIfAbsent("$deviceId/$call") { java.util.Collections.synchronizedList(mutableListOf()) }.addAll(rows)
    }

    private fun newestGps(deviceId: String): JsonObject? =
        stored(deviceId, "gps").map { it.jsonObject }.maxByOrNull { it.long("timestamp") }

    /** Areas without a brand list serve every brand; the others only theirs. */
    private fun areasFor(brand: String?) = areas.filter { area ->
        val brands = (area["brands"] as? JsonArray)?.map { it.jsonPrimitive.content }
        brands == null || brand in brands
    }

    private fun JsonObject.contains(gps: JsonObject): Boolean {
        val latitude = gps.getValue("latitudeE6").jsonPrimitive.int / 1e6
        val longitude = gps.getValue("longitudeE6").jsonPrimitive.int / 1e6
        return latitude in double("south")..double("north") && longitude in double("west")..double("east")
    }

    private fun apiArea(area: JsonObject) = buildJsonObject {
        put("id", area.string("id"))
        put("name", area.string("name"))
    }

    private fun debugInfo(message: String?) = buildJsonObject {
        put("backendVersion", BACKEND_VERSION)
        put("message", message)
    }

    /** An unsigned token (alg "none") carrying the verdict. */
    private fun jwt(claims: JsonObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray()) + "."
    }

    private fun JsonObject.obj(name: String) = getValue(name).jsonObject
    private fun JsonObject.string(name: String) = getValue(name).jsonPrimitive.content
    private fun JsonObject.stringOrNull(name: String) = (this[name] as? kotlinx.serialization.json.JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    private fun JsonObject.double(name: String) = getValue(name).jsonPrimitive.double
    private fun JsonObject.long(name: String) = getValue(name).jsonPrimitive.long

    companion object {
        private const val BACKEND_VERSION = "stand-in"
        private const val OUTSIDE_AREA_ERROR = 1003
        private const val FORCE_WAIT_MS = 3_000L
    }
}
