/*
 * Refreshes the environment's GPS using the session's work period and metric collector.
 */
package tech.solnovia.sdk

internal fun CommonSdk.actualizeGpsForSession(session: Session) {
    this.environment.actualizeGps(
        liveTime = session.workPeriod(),
        metricCollector = session.metricCollector,
    )
}
