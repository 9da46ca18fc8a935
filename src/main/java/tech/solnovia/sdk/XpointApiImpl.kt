package tech.solnovia.sdk

import com.soywiz.krypto.f

import io.ktor.client.HttpClient
import io.ktor.utils.io.charsets.encodeToByteArray

import java.util.HashMap

internal val clientMap = HashMap<String, HttpClient>()

fun getHash(client: String): String {
    // The client name is lowercased first, so casing never changes the hash.
    val clientData = "CLIENT_HASH_SALT_PLACEHOLDER${client.lowercase()}"
    val clientBytes = Charsets.UTF_8.newEncoder().encodeToByteArray(clientData, 0, clientData.length)
    val clientHash = com.soywiz.krypto.a.b(f.a(clientBytes))
    return clientHash
}

/**
 * The server API (declared for the compile; the network issue writes it).
 */
internal class XpointApiImpl(
    private val currentTimeMillis: () -> Long,
    private val getHttpClient: () -> io.ktor.client.engine.HttpClientEngine,
) : XpointApi {
    override fun setUserAgent(userAgent: String) {}
    override suspend fun checkStatus(session: Session, request: tech.solnovia.dto.CommonRequest) = notYet()
    override suspend fun initForce(session: Session, request: tech.solnovia.dto.CommonRequest) = notYet()
    override suspend fun forceResult(session: Session, request: tech.solnovia.dto.ForceCheckStatusRequest) = notYet()
    override suspend fun gameTypes(clientKey: String, gameTypesRequest: tech.solnovia.dto.GameTypesRequest, environmentType: EnvironmentType) = notYet()
    override suspend fun pingapi(request: tech.solnovia.dto.PingRequest, client: String?, clientKeyData: Int?, environment: EnvironmentType) = notYet()
    override suspend fun jurisdictionArea(client: String, request: tech.solnovia.dto.JurisdictionAreaRequest, environment: EnvironmentType) = notYet()
    override suspend fun jurisdictionAreaDictionary(clientKey: String, request: tech.solnovia.dto.JurisdictionAreaDictionaryRequest, environmentType: EnvironmentType) = notYet()
    override suspend fun gps(session: Session, items: tech.solnovia.dto.Items<tech.solnovia.dto.GpsItem>) = notYet()
    override suspend fun deviceinfo(session: Session, items: tech.solnovia.dto.Items<tech.solnovia.dto.DeviceItem>) = notYet()
    override suspend fun pcapp(session: Session, items: tech.solnovia.dto.BatchedItems<tech.solnovia.dto.PcAppItem>) = notYet()
    override suspend fun wifi(session: Session, items: tech.solnovia.dto.BatchedItems<tech.solnovia.dto.WiFiItem>) = notYet()
    override suspend fun app(session: Session, items: tech.solnovia.dto.BatchedItems<tech.solnovia.dto.AppItem>) = notYet()
    override suspend fun cells(session: Session, items: tech.solnovia.dto.BatchedItems<tech.solnovia.dto.CellItem>) = notYet()
    override suspend fun metrics(session: Session, request: tech.solnovia.dto.MetricRequest) = notYet()
    private fun notYet(): Nothing = throw java.io.IOException("network layer not written yet")
}
