/*
 * Runs a one-shot check of a single session. A cached ALLOWED result is returned unless the check
 * is forced. Otherwise it starts a ping, refreshes GPS and device info, and runs a FORCE check
 * that sends GPS and waits for the ping. The metrics the checker publishes are then merged with
 * the session's own collected timings and sent in the background.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import tech.solnovia.freeze
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.MetricType

class SessionCheckerLite(
    private val sdk: CommonSdk,
    private val key: SessionKey
) : XpointSdkApi.Checker {

    @Throws(XpointSdkException::class)
    override fun check() : CheckResult = check(false)

    @Throws(XpointSdkException::class)
    override fun check(force: Boolean): CheckResult {
        CommonSdk.logger.d { "-->> lite check" }

        val (session, _) = sdk.sessionManager.createOrGetForStarting(key)
        session.updateListener(sdk.listener)

        // An unforced call that finds an ALLOWED result returns before checkIfInitiated and makes
        // no API call.
        if (!force) {
            val lastResult = session.lastResult(false)
            if (lastResult.status == CheckResponseStatus.ALLOWED)
                return lastResult
        }

        sdk.checkIfInitiated()
        sdk.doApiCall {

            // With capacity 1 the channel holds the checker's single metric request, so the later
            // tryReceive reads it without suspending.
            val metricChannel = freeze(Channel<MetricRequest>(1))
            session.metricCollector.measureTime(MetricType.TIME_TO_FIRST_CHECK) {
                // The session is marked as waiting before the ping is launched, so the ping runs
                // while GPS and device info are gathered.
                session.updateCheckResult(waitingEmptyCheckResult)
                val pingJob = sdk.startingScope.launch { sdk.pinger.doPing(session) }

                session.metricCollector.measureTime(MetricType.GPS_COLLECTION_TIME) {
                    sdk.actualizeGpsForSession(session)
                }
                sdk.environment.updateDeviceInfoIfNeeded(
                    10.toDuration(DurationUnit.SECONDS),
                    false,
                    false,
                    session.metricCollector
                )
                val checker = Checker(
                    sdk.xpointApi,
                    sdk.environment,
                    metricChannel,
                    sdk.services.currentTimeMillis
                )

                // The callback sends GPS and then joins the ping job, so the ping has finished
                // before this callback returns.
                checker.check(session, CheckRequestType.FORCE, true, true) { _, _ ->
                    session.metricCollector.measureTime(MetricType.GPS_SEND_TIME) {
                        sdk.sendGpsForSession(session)
                    }
                    pingJob.join()
                }
            }
            // The checker publishes its metrics to the channel; send them together with the collected ones
            val metricRequest = metricChannel.tryReceive().getOrNull() ?: return@doApiCall
            val enrichedMetricRequest = metricRequest.copy(
                metrics = metricRequest.metrics + session.metricCollector.retrieve()
            )
            sdk.metricsScheduler.launch {
                sdk.xpointApi.metrics(session, enrichedMetricRequest)
            }
        }

        // The result is read back from the session, not taken from the checker call.
        return session.lastResult(false)
    }
}
