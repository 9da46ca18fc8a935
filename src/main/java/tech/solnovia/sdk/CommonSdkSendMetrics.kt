/*
 * Internal wrapper forwarding a session unchanged to sendMetrics.
 */
package tech.solnovia.sdk

internal suspend fun CommonSdk.sendMetricsRef(session: Session) {
    sendMetrics(session)
}
