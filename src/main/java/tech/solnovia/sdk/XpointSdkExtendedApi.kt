package tech.solnovia.sdk

/**
 * The API with explicit sessions: each session is bound to a client key, a user and a session id.
 */
interface XpointSdkExtendedApi : XpointSdkApi {
    fun session(clientKey: String, userId: String): Session
    fun session(clientKey: String, userId: String, clientBrand: String?): Session
    fun externalSession(clientKey: String, userId: String, externalSessionId: String): Session
    fun externalSession(clientKey: String, userId: String, externalSessionId: String, clientBrand: String?): Session
    fun sessionById(sessionId: String): Session?
    fun activeSessions(): List<Session>
    fun stopPeriodicSessions()

    interface Session : XpointSdkApi.Session {
        fun userAgent(userAgent: String?): XpointSdkApi.Session
        fun additionalGps(latitude: Double, longitude: Double, accuracy: Double, timeMillis: Long)
        fun webVersion(webVersion: String?): XpointSdkApi.Session
    }
}
