/*
 * Session handle that forwards each call to the Session held by the SDK's session manager for one
 * key. Every access goes through createOrGet, so the session is looked up, or created, on each
 * call, and a deleted session is recreated on next use. Setters return this for chaining, and the
 * checker factories build new checker objects bound to the same sdk and key.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.freeze

public class SessionObject(
    private val sdk: CommonSdk,
    private val key: SessionKey
) : XpointSdkExtendedApi.Session {
    private val session: Session get() = sdk.sessionManager.createOrGet(key)
    internal val sessionState: Session get() = session
    override fun userAgent(userAgent: String?): XpointSdkApi.Session {
        // A null user agent is stored as an empty string.
        session.updateUserAgent(userAgent ?: "")
        return this
    }

    override fun userId(): String {
        return session.userId
    }

    override fun sessionId(): String {
        return session.id
    }

    override fun clientKey(): String {
        // Returns the environment-prefixed raw key, so EnvironmentType.splitRawKey can recover the
        // environment from it.
        return session.environmentType.composeRawKey(session.clientKey)
    }

    override fun clientBrand(): String? {
        return session.clientBrand
    }

    override fun deleteSession() {
        sdk.sessionManager.deleteSession(session)
    }

    /**
     * Converts the stored JurisdictionArea DTO to the public API type, and the setter below
     * converts back; null means no area is set, or clears it.
     */
    override fun jurisdictionArea(): XpointSdkApi.JurisdictionArea? {
        val jurisdiction = session.jurisdictionAreaRef.value
        return if (jurisdiction != null) {
            XpointSdkApi.JurisdictionArea(
                jurisdiction.id,
                jurisdiction.name
            )
        } else {
            null
        }
    }

    override fun jurisdictionArea(area: XpointSdkApi.JurisdictionArea?): XpointSdkApi.Session {
        session.jurisdictionAreaRef.value = if (area == null) null else JurisdictionArea(area.id, area.name)
        return this
    }

    override fun customData(): String? {
        return session.customData
    }

    override fun customData(data: String?): XpointSdkApi.Session {
        session.customDataRef.value = data
        return this
    }

    override fun additionalGps(latitude: Double, longitude: Double, accuracy: Double, timeMillis: Long) {
        session.additionalGps(latitude, longitude, accuracy, timeMillis)
    }

    override fun webVersion(webVersion: String?): XpointSdkApi.Session {
        session.webVersionRef.value = webVersion
        return this
    }

    override fun checkerLite(): SessionCheckerLite {
        return SessionCheckerLite(sdk, key).freeze()
    }

    override fun checker(): XpointSdkApi.Checker {
        return CommonSdkSessionObjectChecker(sdk, key).freeze()
    }

    override fun periodicChecker(): SessionPeriodicChecker {
        return SessionPeriodicChecker(sdk, key, this).freeze()
    }
}
