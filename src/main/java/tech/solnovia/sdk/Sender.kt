package tech.solnovia.sdk

/**
 * Uploads the collected data of a session (declared for the compile; the network issue writes it).
 */
internal class Sender(
    private val xpointApi: XpointApi,
    private val environment: Environment,
    private val currentTimeMillis: () -> Long,
    private val serverTime: (Long) -> Long,
) {
    suspend fun send(session: Session) = send(session, false)

    suspend fun send(session: Session, batteryInfo: Boolean): Unit = TODO("network layer")

    suspend fun sendApps(session: Session): Unit = TODO("network layer")

    suspend fun sendGps(session: Session): Unit = TODO("network layer")
}
