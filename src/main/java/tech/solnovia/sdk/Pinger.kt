/*
 * Pings the server through XpointApi, tracks connection state around each attempt, and passes the
 * request's timing to the server-time estimator. Every public method goes through performPing. It
 * builds a request from the session, or from placeholder values when there is none, prefers the
 * session's client key, and returns the response or null on failure. doPing turns the response
 * code into whether a check is required and answers true when the ping fails. The other two
 * callers return true only for a response whose debug message is not "Forbidden".
 */
package tech.solnovia.sdk

import unnamed.VersionInfo
import co.touchlab.kermit.Logger
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.PingRequest
import tech.solnovia.dto.PingResponse
import tech.solnovia.dto.SystemInfo
import tech.solnovia.uuid
import kotlin.coroutines.cancellation.CancellationException

internal class Pinger(
    private val state: State,
    private val xpointApi: XpointApi,
    private val environment: Environment,
    private val serverTimeEstimator: ServerTimeEstimator,
    private val currentTimeMillis: () -> Long
) {

    companion object {
        private val logger = Logger.withTag("Pinger")
    }

    /**
     * @param clientKeyData sets if we are checking [clientKey] correctness
     */
    private suspend fun performPing(
        session: Session?,
        clientKey: String?,
        clientKeyData: Int?,
        environmentType: EnvironmentType
    ) : PingResponse? {
        // Each attempt starts with tryConnecting and ends with finishConnecting on success or
        // failConnecting on any exception.
        state.tryConnecting()

        try {
            val request = pingRequest(session)
            // The timestamps enclose only the API call, so the estimator sees the network round
            // trip when it places serverTime.
            val startPingTimeMillis = currentTimeMillis()
            // The passed clientKey is used only when there is no session or the session has no
            // key.
            val apiClientKey = session?.clientKey ?: clientKey
            val ping = xpointApi.pingapi(
                request,
                apiClientKey,
                clientKeyData,
                environmentType
            )
            val endPingTimeMillis = currentTimeMillis()

            serverTimeEstimator.estimateDifference(
                ping.serverTime, startPingTimeMillis, endPingTimeMillis
            )

            state.finishConnecting()

            return ping
        } catch (e: Exception) {
            // Cancellation is not logged, but it still marks the connection as failed before it is
            // rethrown.
            if (e !is CancellationException) logger.w(e) { "ping error" }
            state.failConnecting()
            // a cancelled ping cancels its caller too
            if (e is CancellationException) throw e
        }

        // Reached only after an exception that is not a cancellation.
        return null
    }

    private fun pingRequest(session: Session?) : PingRequest {
        // The same version fills both sdkVersion and mobileVersion.
        val version = session?.mobileVersion ?: VersionInfo.getVersion()

        // Without a session, the id is a new uuid, userId is "ping" and customData is empty; the
        // second uuid is new on every call.
        return PingRequest(
            clientInfo = ClientInfo(
                session?.id ?: uuid(),
                uuid(),
                session?.userId ?: "ping",
                environment.serialNumber(),
                SystemInfo(
                    platform = environment.platform,
                    sdkVersion = version,
                    jsVersion = session?.webClientVersion,
                    mobileVersion = version
                ),
                deviceInfo = environment.deviceInfo,
                clientBrand = session?.clientBrand,
                customData = session?.customData ?: "",
                jurisdictionArea = session?.jurisdictionAreaRef?.value
            )
        )
    }

    /**
     * Run ping for [session]
     *
     * @return is check required or not
     */
    suspend fun doPing(session: Session) : Boolean =
        doPing(session, session.clientKey, session.environmentType)

    suspend fun doPingWithClientCheck(session: Session): Boolean {
        val response = performPing(session, session.clientKey, null, session.environmentType)
        // A null debugInfo counts as success, since null differs from "Forbidden".
        if (response != null && response.debugInfo?.message != "Forbidden") {
            return true
        }
        return false
    }

    suspend fun isClientKeyCorrect(clientKey: String?, environmentType: EnvironmentType): Boolean {
        // With no session, the key checked is exactly clientKey, and clientKeyData is 1.
        val response = performPing(null, clientKey, 1, environmentType)
        if (response != null && response.debugInfo?.message != "Forbidden") {
            return true
        }
        return false
    }

    /**
     * Run ping for session
     *
     * @return is check required or not
     */
    suspend fun doPing(session: Session?, clientKey: String?, environmentType: EnvironmentType) : Boolean {
        val response = performPing(session, clientKey, null, environmentType)
        // A failed ping gives null and so true; a null code also gives true.
        return response?.code?.isForceCheck() ?: true
    }
}
