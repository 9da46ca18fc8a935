package tech.solnovia.sdk

/**
 * Hands the whole session to the sender, and exceptions are not caught here.
 */
suspend fun CommonSdk.sendGpsForSession(session: Session) {
    this.sender.sendGps(
        session = session,
    )
}
