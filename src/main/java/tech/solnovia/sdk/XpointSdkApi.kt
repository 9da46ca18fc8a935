/*
 * Declares the public SDK contract: lookups of game types and jurisdiction areas by client key,
 * client key validation, a device id and creation of sessions. A session is built from a client
 * key and user id, and optionally a brand and session id. It hands out one-shot and periodic
 * checkers that produce CheckResult values.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Severity
import kotlinx.serialization.Serializable

interface XpointSdkApi {
    @Serializable
    data class JurisdictionArea(val id: String, val name: String)

    @Throws(XpointSdkException::class)
    fun availableGameTypes(clientKey: String, clientBrand: String?, jurisdictionArea: JurisdictionArea?): List<GameType>

    @Throws(XpointSdkException::class)
    fun availableJurisdictionAreas(clientKey: String): List<JurisdictionArea>

    /**
     * Pairs an optional preferred area with the candidate areas. suitableJurisdictionArea returns
     * it and may return null.
     */
    @Serializable
    data class JurisdictionAreas(val preferableArea: JurisdictionArea?, val candidateAreas: List<JurisdictionArea>)

    @Throws(XpointSdkException::class)
    fun availableJurisdictionAreas(clientKey: String, clientBrand: String): List<JurisdictionArea>

    @Throws(XpointSdkException::class)
    fun suitableJurisdictionArea(clientKey: String, clientBrand: String?): JurisdictionAreas?
    fun connectionStatusCallback(callback: (Boolean) -> Unit)

    @Throws(XpointSdkException::class)
    fun isClientKeyValid(clientKey: String): Boolean
    /**
     * The no-argument form is nullable, unlike the overloads that take a client key and user id.
     */
    fun defaultSession(): Session?
    fun defaultSession(clientKey: String, userId: String):
            Session

    fun defaultSession(clientKey: String, userId: String, clientBrand: String?): Session
    fun defaultSessionWithId(clientKey: String, userId: String, sessionId: String): Session
    fun defaultSessionWithId(clientKey: String, userId: String, sessionId: String, clientBrand: String?): Session
    fun host(environment: String): String
    fun startDataCollection()
    fun loggingCallback(severity: Severity, callback: (String) -> Unit)
    fun updateUserAgent(userAgent: String)

    fun deviceId(): String

    interface Checker {
        @Throws(XpointSdkException::class)
        fun check(): CheckResult

        /**
         * Same as check(), plus a flag that controls whether to wait for data.
         */
        @Throws(XpointSdkException::class)
        fun check(forceWaitForData: Boolean): CheckResult
    }

    interface PeriodicChecker {
        fun isActive(): Boolean
        fun lastResult(): CheckResult
        fun resultCallback(callback: (CheckResult) -> Unit)

        fun start(callback: (CheckResult) -> Unit)

        fun stop()

        /**
         * Returns a PeriodicChecker, so a timeout can be set in the same chain before start.
         */
        fun timeout(timeoutMs: Long): PeriodicChecker
    }

    interface Session {
        fun checker(): Checker
        fun checkerLite(): Checker
        fun customData(): String?
        fun customData(customData: String?): Session
        fun clientKey(): String
        fun userId(): String
        fun clientBrand(): String?
        fun sessionId(): String
        fun deleteSession()
        fun jurisdictionArea(): JurisdictionArea?
        fun jurisdictionArea(jurisdictionArea: JurisdictionArea?): Session
        fun periodicChecker(): PeriodicChecker
    }
}
