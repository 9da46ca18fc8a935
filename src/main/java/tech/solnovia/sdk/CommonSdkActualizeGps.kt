package tech.solnovia.sdk

/**
 * Only the session's work period and metric collector are passed, not the session itself.
 */
fun CommonSdk.actualizeGpsForSession(session: Session) {
    this.environment.actualizeGps(
        workPeriod = session.workPeriod,
        metricCollector = session.metricCollector,
    )
}
