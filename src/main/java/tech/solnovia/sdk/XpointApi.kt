/*
 * Declares the SDK's server calls, one per endpoint, and every suspend function returns the
 * decoded response. Calls that take a Session send data tied to it, while gameTypes, pingapi,
 * jurisdictionArea and jurisdictionAreaDictionary take the client key and environment directly and
 * need no session.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.ApiResponse
import tech.solnovia.dto.AppItem
import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.ForceCheckInitResponse
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.ForceCheckStatusResponse
import tech.solnovia.dto.GameTypesRequest
import tech.solnovia.dto.GameTypesResponse
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.Items
import tech.solnovia.dto.JurisdictionAreaDictionaryRequest
import tech.solnovia.dto.JurisdictionAreaDictionaryResponse
import tech.solnovia.dto.JurisdictionAreaRequest
import tech.solnovia.dto.JurisdictionAreaResponse
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.PcAppItem
import tech.solnovia.dto.PingRequest
import tech.solnovia.dto.PingResponse
import tech.solnovia.dto.WiFiItem

internal interface XpointApi {
    /**
     * Sets the user agent used by the calls that take no Session; in XpointApiImpl the session
     * calls send the session's own.
     */
    fun setUserAgent(userAgent: String)
    suspend fun checkStatus(session: Session, request: CommonRequest): CheckStatus
    suspend fun initForce(session: Session, request: CommonRequest): ForceCheckInitResponse
    suspend fun forceResult(session: Session, request: ForceCheckStatusRequest): ForceCheckStatusResponse
    suspend fun gameTypes(clientKey: String, gameTypesRequest: GameTypesRequest, environmentType: EnvironmentType): GameTypesResponse
    /**
     * client may be null and clientKeyData is optional; in XpointApiImpl a null client is sent as
     * an empty key, and clientKeyData becomes a query parameter only when given.
     */
    suspend fun pingapi(
        request: PingRequest,
        client: String?,
        clientKeyData: Int? = null,
        environment: EnvironmentType,
    ): PingResponse
    suspend fun jurisdictionArea(
        client: String,
        request: JurisdictionAreaRequest,
        environment: EnvironmentType,
    ): JurisdictionAreaResponse
    suspend fun jurisdictionAreaDictionary(
        clientKey: String,
        request: JurisdictionAreaDictionaryRequest,
        environmentType: EnvironmentType,
    ): JurisdictionAreaDictionaryResponse
    suspend fun gps(session: Session, items: Items<GpsItem>): ApiResponse
    suspend fun deviceinfo(session: Session, items: Items<DeviceItem>): ApiResponse
    /**
     * The collection uploads take BatchedItems, whereas gps and deviceinfo take Items.
     */
    suspend fun pcapp(session: Session, items: BatchedItems<PcAppItem>): ApiResponse
    suspend fun wifi(session: Session, items: BatchedItems<WiFiItem>): ApiResponse
    suspend fun app(session: Session, items: BatchedItems<AppItem>): ApiResponse
    suspend fun cells(session: Session, items: BatchedItems<CellItem>): ApiResponse
    suspend fun metrics(session: Session, request: MetricRequest): ApiResponse
}
