/*
 * Internal wrapper passing the session and flag straight to updateAndSend.
 */
package tech.solnovia.sdk

internal suspend fun CommonSdk.updateAndSendRef(session: Session, reportPendingEvents: Boolean) {
    updateAndSend(session, reportPendingEvents)
}
