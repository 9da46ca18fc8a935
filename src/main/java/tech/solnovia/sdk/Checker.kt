/*
 * Runs a location check for a session through XpointApi, retrying until an answer allows the
 * session, the attempts run out or a deadline passes. check drives the attempt loop: it runs the
 * caller's doRequest, builds a ClientInfo, then asks checkStatus directly or goes through
 * sendForceRequest, which starts a server job and polls it. Each attempt's timings go to
 * metricChannel as a MetricRequest. Session is shared state: once it stops being active the work
 * ends with null, and the final CheckResult is stored on it. Time is read from the injected
 * currentTimeMillis, and waits go through delayWrapper, which defaults to coroutine delay.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlin.time.TimedValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tech.solnovia.dto.CheckPhase
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.ForceCheckStatus
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.MetricRequest
import tech.solnovia.uuid

internal class Checker(
    private val xpointApi: XpointApi,
    private val environment: Environment,
    private val metricChannel: Channel<MetricRequest>,
    private val currentTimeMillis: () -> Long,
    private val delayWrapper: suspend (delay: Duration) -> Unit = { delay(it) },
) {

    // Returns null if the session goes inactive or the API yields a null status. Returns at once
    // on ALLOWED. Otherwise it returns the last status received, or a built DENIED status if every
    // attempt threw. Any non-null result is also stored through session.updateCheckResult.
    suspend fun check(
        session: Session,
        checkRequestType: CheckRequestType,
        showProgress: Boolean,
        isOneTimeCheck: Boolean,
        doRequest: suspend (Session, Boolean) -> Unit,
    ): CheckResult? {
        val startTime = TimeSource.Monotonic.markNow()
        logger.d { "Checking (${checkRequestType.name})..." }
        session.updateProgress("Start checking...")
        // The five-minute deadline can only move earlier, at the nextCheckInterval step below.
        var stopTime = currentTimeMillis() + MAX_CHECK_WAIT_TIME_LIMIT
        var result: CheckStatus? = null
        // A one-time check makes a single attempt; otherwise up to MAX_CHECK_TOTAL_COUNT attempts.
        val byCount = if (isOneTimeCheck) 1 else MAX_CHECK_TOTAL_COUNT
        var exception: Exception? = null
        // The first attempt's request id, kept so later attempts are sent as RECHECK referencing
        // it. It is set before the API call, so it survives even if that attempt throws.
        var originalRequestId: String? = null
        var firstClientInfo: ClientInfo? = null
        for (attempt in 0 until byCount) {
            if (!session.isActive()) {
                return null
            }
            // A fresh builder per attempt, so each MetricRequest covers one attempt only.
            val metricBuilder = MetricBuilder(currentTimeMillis)
            metricBuilder.start()
            val message = "Attempting to connect"
            logger.v { "Try ${attempt + 1} from $byCount" }
            try {
                session.updateProgress("$message; collecting device information")
                doRequest(session, checkRequestType.isForceCheck())
                if (!session.isActive()) {
                    return null
                }
                // give the gathered data time to arrive before checking
                if (!showProgress) {
                    // Without progress display the check waits 2s for INTERVAL and 1s for other
                    // types; with progress it does not wait.
                    if (checkRequestType == CheckRequestType.INTERVAL) {
                        delayWrapper(WAIT_BEFORE_INTERVAL_CHECK)
                    } else {
                        delayWrapper(WAIT_BEFORE_FORCE_CHECK_INTERVAL)
                    }
                }
                val requestId = uuid()
                val clientInfo = ClientInfo(
                    session.id,
                    requestId,
                    session.userId,
                    session.serialNumber,
                    session.toSystemInfo(),
                    environment.deviceInfo,
                    session.clientBrand,
                    session.customData ?: "",
                    checkRequestType,
                    if (originalRequestId == null) CheckPhase.INITIAL else CheckPhase.RECHECK,
                    originalRequestId ?: requestId,
                    session.jurisdictionAreaRef.value
                )
                if (originalRequestId == null) {
                    originalRequestId = requestId
                }
                // retries after a successful answer go through the force check
                val status = if (checkRequestType.isForceCheck() || (attempt > 0 && exception == null)) {
                    sendForceRequest(session, clientInfo, message, metricBuilder)
                } else {
                    session.updateProgress("$message; communicating with")
                    xpointApi.checkStatus(session, CommonRequest(clientInfo))
                }
                result = status
                // Only WAGERING_START passes the session's start timestamp; other types pass null.
                metricBuilder.finish(
                    if (checkRequestType == CheckRequestType.WAGERING_START) session.startTimestamp else null
                )
                // The metric is sent before the null check, so a null status still produces one.
                // send suspends while the channel has no room.
                metricChannel.send(
                    metricBuilder.build(requestId, clientInfo, session.metricCollector.retrieve())
                )
                // A null status ends the check without storing any result.
                if (result == null) {
                    return null
                }
                session.actualizeWorkFrequency(result.nextCheckInterval)
                if (result.status == CheckResponseStatus.ALLOWED) {
                    val checkResult = result.toResult()
                    session.updateCheckResult(checkResult)
                    return checkResult
                }
                // nextCheckInterval is in seconds, e.g. 30 gives now + 30000 ms. If that is before
                // the deadline, the deadline becomes it minus twice the work period, e.g. 20000 ms
                // from now with a 5s period.
                val nextCheckTime = currentTimeMillis() + result.nextCheckInterval.seconds.inWholeMilliseconds
                if (nextCheckTime < stopTime) {
                    stopTime = nextCheckTime - session.workPeriod().inWholeMilliseconds * 2
                }
                firstClientInfo = firstClientInfo ?: clientInfo
                // Clearing the exception routes the next attempt through the force check.
                exception = null
            } catch (ex: Exception) {
                logger.w(ex) { "Exception on check location: ${ex.message}, will to retry" }
                // The exception is only recorded; the loop goes on to the next attempt unless the
                // deadline has passed.
                exception = ex
            }
            // Checked after failed attempts too, so the loop stops at the deadline without using
            // up the count.
            if (currentTimeMillis() >= stopTime) {
                break
            }
        }
        session.updateProgress("Check done")
        // result can only be null here when every attempt threw, since a null status already
        // returned. The log message tells a deadline stop apart from running out of attempts.
        if (result == null) {
            if (currentTimeMillis() >= stopTime) {
                logger.w(
                    exception ?: Error("Unknown error")
                ) { "Can't get info after $MAX_CHECK_WAIT_TIME_LIMIT" }
            } else {
                logger.w(
                    exception ?: Error("Unknown error")
                ) { "Can't get info after $byCount attempts" }
            }

            // The fallback uses nextCheckInterval 0 and INTERVAL as the next type, with the first
            // request id or "Unknown".
            result = CheckStatus(
                errors = listOf(
                    CheckResponseError(
                        code = 4000,
                        description = "We cannot verify that you're within a permitted area. \n" +
                            "To help us verify your location make sure your Location Services is turned on and that multiple WiFi connections are within range of your device. \n" +
                            "Please, address items above then try again."
                    )
                ),
                requestId = originalRequestId ?: "Unknown",
                status = CheckResponseStatus.DENIED,
                nextCheckInterval = 0,
                nextCheckType = CheckRequestType.INTERVAL,
                debugInfo = null
            )
        }
        logger.d { "Next check ${result!!.nextCheckType} in ${result!!.nextCheckInterval} sec, check result: ${Json.encodeToString(result)}" }
        val checkResult = result.toResult()
        session.updateCheckResult(checkResult)
        // The timing is only used for the log line below.
        val measuredResult = TimedValue(checkResult, startTime.elapsedNow())

        logger.d { "Done check (${checkRequestType.name}) in ${measuredResult.duration} seconds" }
        return measuredResult.value
    }

    /**
     * Starts a force check on the server and polls for its result until the job completes,
     * fails, the attempts run out or FORCE_MAX_WAIT_INTERVAL passes.
     */
    private suspend fun sendForceRequest(
        session: Session,
        clientInfo: ClientInfo,
        message: String,
        metricBuilder: MetricBuilder
    ): CheckStatus? {
        val startTime = currentTimeMillis()
        val stopTime = startTime + FORCE_MAX_WAIT_INTERVAL
        session.updateProgress("$message; sending verification information")
        metricBuilder.initForceStart()
        val forceCheckInitResponse = xpointApi.initForce(session, CommonRequest(clientInfo))
        metricBuilder.initForceFinish()
        // A missing jobId throws with the server's debug message. check catches it, and it counts
        // as a failed attempt.
        val jobId = forceCheckInitResponse.jobId ?: throw RuntimeException(
            forceCheckInitResponse.debugInfo.message
        )

        // 200000 ms / 1000 ms gives 200 polls. The first poll runs immediately, and each later one
        // runs after a one-second sleep. exception keeps the last poll error as the cause of the
        // final throw.
        var exception: Exception? = null
        (0 until (FORCE_MAX_WAIT_INTERVAL / FORCE_SLEEP_INTERVAL.inWholeMilliseconds).toInt()).forEach {
            try {
                // Activity is checked before and after the sleep and after each request, so a
                // stopped session returns null and check returns null too.
                if (!session.isActive()) {
                    return null
                }

                session.updateProgress("$message; waiting for verification result")
                if (it > 0) {
                    delayWrapper(FORCE_SLEEP_INTERVAL)
                }
                if (!session.isActive()) {
                    return null
                }
                session.updateProgress("$message; sending recheck request")
                val forceCheckStatusRequest = ForceCheckStatusRequest(jobId, clientInfo)
                metricBuilder.forceResultStart()
                val forceCheckStatus =
                    xpointApi.forceResult(
                        session,
                        forceCheckStatusRequest
                    )
                metricBuilder.forceResultFinish()
                if (!session.isActive()) {
                    return null
                }
                // Any job status other than COMPLETED or FAILED falls through to the next poll.
                when (forceCheckStatus.jobStatus) {
                    ForceCheckStatus.COMPLETED -> {
                        val now = currentTimeMillis()
                        val interval = now - startTime
                        val data = forceCheckStatus.data

                        if (data != null) {
                            logger.d { "Done with ${data.status} in ${interval.milliseconds}" }
                            // A jwt sent with the job status replaces the one in a copy of the
                            // data.
                            return forceCheckStatus.jwt?.let { data.copy(jwt = it) } ?: data
                        } else {
                            logger.w { "Done with NO DATA" }
                            // This throw is inside the try, so it is caught below and polling
                            // continues.
                            throw RuntimeException("status is COMPLETED by data is null in $interval")
                        }
                    }
                    // FAILED returns a DENIED status instead of throwing. check then handles it
                    // like any other non-allowed answer, with FORCE as the next type.
                    ForceCheckStatus.FAILED -> {
                        return CheckStatus(
                            errors = listOf(
                                CheckResponseError(
                                    code = 4000,
                                    description = "The service is temporarily overloaded. Please try again later"
                                )
                            ),
                            nextCheckType = CheckRequestType.FORCE,
                            status = CheckResponseStatus.DENIED,
                            nextCheckInterval = 0,
                            requestId = clientInfo.requestId,
                            debugInfo = forceCheckStatus.debugInfo
                        )
                    }
                    else -> {
                        // need retry
                    }
                }
            } catch (ex: Exception) {
                exception = ex
                logger.w { "Exception on receive force result: $ex, will to retry" }

            }
            // The deadline runs from the start of this call, so it includes the initForce request,
            // e.g. start + 200000 ms.
            if (currentTimeMillis() >= stopTime) {
                logger.w { "  failed by timestamp" }
                throw RuntimeException(
                    "Can't get info after $FORCE_MAX_WAIT_INTERVAL",
                    exception
                )  // failed by timestamp
            }
        }
        logger.w { "  failed by retry count" }
        // Both throws end this call, and check's catch turns them into a failed attempt.
        throw RuntimeException("Can't get info after ${FORCE_MAX_WAIT_INTERVAL / FORCE_SLEEP_INTERVAL.inWholeMilliseconds} attempts", exception)  // failed by retry count
    }

    companion object {
        private val logger = Logger.withTag("Checker")
        private const val MAX_CHECK_TOTAL_COUNT = 5
        /**
         * 300000 ms, compared against currentTimeMillis values.
         */
        private val MAX_CHECK_WAIT_TIME_LIMIT = 5.minutes.inWholeMilliseconds

        // upper bound for polling the force check result
        private val FORCE_MAX_WAIT_INTERVAL =
            200.seconds.inWholeMilliseconds

        /**
         * Sleep between polls; also the divisor for the poll count.
         */
        private val FORCE_SLEEP_INTERVAL = 1.seconds
        private val WAIT_BEFORE_FORCE_CHECK_INTERVAL = 1.seconds
        private val WAIT_BEFORE_INTERVAL_CHECK = 2.seconds
    }
}
