/*
 * Sends the SDK's server calls over Ktor: every call ends in one reified helper that picks the
 * host, attaches identification headers, encodes the request with kotlinx JSON and decodes the
 * reply into the expected type. Session calls take the client key, environment and user agent from
 * the Session, while the others take them as arguments. HttpClients are cached in a shared map
 * keyed by client key, so all instances of this class reuse the same clients.
 */
package tech.solnovia.sdk

import com.soywiz.krypto.SHA256

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.utils.io.charsets.encodeToByteArray

import java.io.IOException
import java.util.HashMap

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tech.solnovia.AtomicReference
import tech.solnovia.dto.ApiResponse
import tech.solnovia.dto.AppItem
import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.GameTypesRequest
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.Items
import tech.solnovia.dto.JurisdictionAreaDictionaryRequest
import tech.solnovia.dto.JurisdictionAreaRequest
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.PcAppItem
import tech.solnovia.dto.PingRequest
import tech.solnovia.dto.WiFiItem

/**
 * A plain HashMap shared by every XpointApiImpl, so httpClient reads and writes it only inside
 * synchronized(clientMap); nothing in this class removes entries, so each distinct client key
 * keeps its HttpClient.
 */
internal val clientMap = HashMap<String, HttpClient>()

/**
 * Hashes the client key case-insensitively: the lowercased key is appended to a fixed prefix,
 * UTF-8 encoded in full, SHA-256 hashed and returned as hex, so "AbC" and "abc" yield the same
 * value.
 */
fun getHash(client: String): String {
    val clientData = "CLIENT_HASH_SALT_PLACEHOLDER${client.lowercase()}"
    val clientBytes = Charsets.UTF_8.newEncoder().encodeToByteArray(clientData, 0, clientData.length)
    return SHA256.digest(clientBytes).hex
}

/**
 * System property that points every environment at another server, e.g. http://127.0.0.1:8080;
 * without it the environment's own host is used.
 */
const val API_URL_PROPERTY = "tech.solnovia.api.url"

/**
 * Each call posts its request as JSON to `<host>/api/<call>` with one HttpClient per client key,
 * sending the user agent (the session's own for session calls), the client key and its hash.
 * Answers other than 2xx throw an IOException.
 */
internal class XpointApiImpl(
    private val currentTimeMillis: () -> Long,
    private val getHttpClient: () -> HttpClientEngine,
) : XpointApi {
    private val userAgentRef = AtomicReference<String?>(null)
    /**
     * ignoreUnknownKeys lets replies carry fields the DTOs lack without failing to decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun setUserAgent(userAgent: String) {
        userAgentRef.value = userAgent
    }

    /**
     * Builds the client from a new engine on first use of a key; the lock covers both lookup and
     * insertion so two threads cannot create clients for the same key.
     */
    private fun httpClient(client: String): HttpClient =
        synchronized(clientMap) { clientMap.getOrPut(client) { HttpClient(getHttpClient()) } }

    /**
     * Reified type parameters let encodeToString and decodeFromString find serializers at compile
     * time, which is why the helper is inline. The user agent default is read from userAgentRef at
     * each call, and null omits the header.
     */
    private suspend inline fun <reified Rq, reified Rs> call(
        call: String,
        client: String,
        environment: EnvironmentType,
        request: Rq,
        userAgent: String? = userAgentRef.value,
        clientKeyData: Int? = null,
    ): Rs {
        val host = System.getProperty(API_URL_PROPERTY) ?: environment.host
        val response = httpClient(client).post("$host/api/$call") {
            userAgent?.let { header(HttpHeaders.UserAgent, it) }
            header("X-Client-Key", client)
            header("X-Client-Hash", getHash(client))
            header("X-Client-Time", currentTimeMillis())
            // Only ping passes clientKeyData, and it goes out as a query parameter rather than in
            // the JSON body.
            clientKeyData?.let { parameter("clientKeyData", it) }
            setBody(TextContent(json.encodeToString(request), ContentType.Application.Json))
        }
        // The body is read before the status check so that a failure's IOException message carries
        // the server's text along with the status.
        val body = response.bodyAsText()
        if (!response.status.isSuccess()) throw IOException("$call: ${response.status} $body")
        // A reply that does not fit Rs fails with a kotlinx serialization exception, not an
        // IOException.
        return json.decodeFromString(body)
    }

    /**
     * Session calls send the session's user agent instead of the one set through setUserAgent.
     */
    private suspend inline fun <reified Rq, reified Rs> call(call: String, session: Session, request: Rq): Rs =
        call(call, session.clientKey, session.environmentType, request, session.userAgent())

    override suspend fun checkStatus(session: Session, request: CommonRequest) =
        call<CommonRequest, tech.solnovia.dto.CheckStatus>("checkStatus", session, request)

    override suspend fun initForce(session: Session, request: CommonRequest) =
        call<CommonRequest, tech.solnovia.dto.ForceCheckInitResponse>("initForce", session, request)

    override suspend fun forceResult(session: Session, request: ForceCheckStatusRequest) =
        call<ForceCheckStatusRequest, tech.solnovia.dto.ForceCheckStatusResponse>("forceResult", session, request)

    override suspend fun gameTypes(clientKey: String, gameTypesRequest: GameTypesRequest, environmentType: EnvironmentType) =
        call<GameTypesRequest, tech.solnovia.dto.GameTypesResponse>("gameTypes", clientKey, environmentType, gameTypesRequest)

    /**
     * The endpoint name is ping, not pingapi; a null client becomes an empty key, so all
     * null-client pings share one cached HttpClient and send the same hash.
     */
    override suspend fun pingapi(request: PingRequest, client: String?, clientKeyData: Int?, environment: EnvironmentType) =
        call<PingRequest, tech.solnovia.dto.PingResponse>("ping", client ?: "", environment, request, clientKeyData = clientKeyData)

    override suspend fun jurisdictionArea(client: String, request: JurisdictionAreaRequest, environment: EnvironmentType) =
        call<JurisdictionAreaRequest, tech.solnovia.dto.JurisdictionAreaResponse>("jurisdictionArea", client, environment, request)

    override suspend fun jurisdictionAreaDictionary(
        clientKey: String,
        request: JurisdictionAreaDictionaryRequest,
        environmentType: EnvironmentType,
    ) = call<JurisdictionAreaDictionaryRequest, tech.solnovia.dto.JurisdictionAreaDictionaryResponse>(
        "jurisdictionAreaDictionary", clientKey, environmentType, request
    )

    override suspend fun gps(session: Session, items: Items<GpsItem>) = call<Items<GpsItem>, ApiResponse>("gps", session, items)

    override suspend fun deviceinfo(session: Session, items: Items<DeviceItem>) =
        call<Items<DeviceItem>, ApiResponse>("deviceinfo", session, items)

    override suspend fun pcapp(session: Session, items: BatchedItems<PcAppItem>) =
        call<BatchedItems<PcAppItem>, ApiResponse>("pcapp", session, items)

    override suspend fun wifi(session: Session, items: BatchedItems<WiFiItem>) =
        call<BatchedItems<WiFiItem>, ApiResponse>("wifi", session, items)

    override suspend fun app(session: Session, items: BatchedItems<AppItem>) =
        call<BatchedItems<AppItem>, ApiResponse>("app", session, items)

    override suspend fun cells(session: Session, items: BatchedItems<CellItem>) =
        call<BatchedItems<CellItem>, ApiResponse>("cells", session, items)

    override suspend fun metrics(session: Session, request: MetricRequest) =
        call<MetricRequest, ApiResponse>("metrics", session, request)
}
