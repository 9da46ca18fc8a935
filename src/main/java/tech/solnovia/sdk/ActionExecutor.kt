package tech.solnovia.sdk

/**
 * Runs a session's scheduled actions in the background while the session is active.
 */
internal interface ActionExecutor {
    fun launch(session: Session)
}
