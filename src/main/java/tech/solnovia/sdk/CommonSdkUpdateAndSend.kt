package tech.solnovia.sdk

/**
 * Passes both arguments straight to updateAndSend; exceptions propagate to the caller.
 */
suspend fun CommonSdk.updateAndSendRef(session: Session, reportPendingEvents: Boolean) {
    updateAndSend(session, reportPendingEvents)
}
