/*
 * Delegates sending the session's GPS data to the SDK's sender.
 */
package tech.solnovia.sdk

internal suspend fun CommonSdk.sendGpsForSession(session: Session) {
    this.sender.sendGps(
        session = session,
    )
}
