/*
 * Schedules timed work for a wagering session by adding named actions, each with a due time, to
 * the session's action list. wageringStart or continueWagering seeds the first set once per
 * session, since markStarted lets only one of them through. Most actions queue their own next run
 * when they fire, forming repeating loops for info collection, info sending, metrics and pings.
 * intervalCheck chains each server check from the previous response and stops the session when a
 * check is not allowed. Every queued action re-checks that the session is active when it runs, so
 * stopping a session ends all loops.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import tech.solnovia.dto.CheckRequestType

internal class ActionScheduler(
    private val environment: Environment,
    private val sender: Sender,
    private val checker: Checker,
    private val pinger: Pinger,
    private val sendQueuedMetrics: suspend (Session) -> Unit,
    private val updateAndSend: suspend (Session, Boolean) -> Unit,
    private val currentTimeMillis: () -> Long,
) {

    /**
     * Resumes a session: info is sent right away, an INTERVAL check runs after delaySeconds, and
     * metrics follow one second after that check. An inactive session is only logged and still
     * proceeds. Returns false, queuing nothing, if the session was already started.
     */
    fun continueWagering(session: Session, delaySeconds: Int): Boolean {
        if (!session.isActive()) {
            logger.i("-->> wageringStart requested for inactive session for continuation")
        }
        if (session.markStarted()) {
            addCheckConnectionAction(session)
            addCollectInfoAction(session, session.workPeriod())
            addSendInfoAction(session, delay = 0.minutes)
            addCheckAction(session, CheckRequestType.INTERVAL, delaySeconds)
            addSendMetricsAction(session, (delaySeconds + 1).seconds)
            return true
        } else {
            logger.i("-->> wageringStart requested for already started session")
            return false
        }
    }

    /**
     * Fresh start: the WAGERING_START check is due immediately, info after SEND_INTERVAL and
     * metrics after one work period.
     */
    internal fun wageringStart(session: Session): Boolean {
        if (!session.isActive()) {
            logger.i("-->> wageringStart requested for inactive session")
        }
        if (session.markStarted()) {
            addCheckConnectionAction(session)
            addCollectInfoAction(session, session.workPeriod())
            addSendInfoAction(session)
            addSendMetricsAction(session, session.workPeriod())
            addCheckAction(session, CheckRequestType.WAGERING_START, 0)
            return true
        } else {
            logger.i("-->> wageringStart requested for already started session")
            return false
        }
    }

    /**
     * Refreshes coordinate and device data only when older than the work period. When
     * appSendNeeded is set, the device refresh is marked major and an app send is queued 10
     * seconds out.
     */
    suspend fun send(session: Session) {
        environment.updateCoordinateInfoIfNeeded(
            ignoreLiveTime = false,
            acceptedLiveTime = session.workPeriod(),
            metricCollector = session.metricCollector,
        )
        environment.updateDeviceInfoIfNeeded(
            actualizePeriod = session.workPeriod(),
            ignoreLiveTime = false,
            isMajor = session.appSendNeeded(),
            metricCollector = session.metricCollector,
        )
        if (session.appSendNeeded()) {
            addAppSendAction(session)
        }
        sender.send(session)
    }

    internal fun addAppSendAction(session: Session) = addAction(ActionNames.appSend, 10.seconds, session) { sendApps(it) }



    private suspend fun sendApps(session: Session) {
        sender.sendApps(session)
    }

    internal fun addSendInfoActionNow(session: Session) {
        addAction(ActionNames.sendInfoNow, 0.minutes, session) { sender.send(it) }
    }

    /**
     * Runs one check and schedules what follows from the response. A null response clears the next
     * check time and queues no further check, ending the check chain while the other loops keep
     * running.
     */
    private suspend fun intervalCheck(session: Session, checkType: CheckRequestType) {
        val response = checker.check(session, checkType, false, checkType.isFirstCheck(), updateAndSend)
        val now = currentTimeMillis()
        ObservedTime.updateObservedTime(now)
        if (response != null) {
            if (response.status.allowed) {
                // Queues a timeout that calls lastResult(true) once the allow timeout passes.
                addAction(ActionNames.checkResultTimeout, session.allowTimeout(), session) {
                    it.lastResult(true)
                }
                // Interval checks are scheduled a little earlier, but never sooner than the wait time
                val effectiveInterval = if (response.nextCheckType == CheckRequestType.INTERVAL) {
                    // Example: an interval of 30 gives max(2, 28) = 28 seconds; an interval of 1
                    // gives max(2, -1) = 2.
                    val waitTime = WAIT_BEFORE_INTERVAL_CHECK.inWholeSeconds.toInt()
                    max(waitTime, response.nextCheckInterval - waitTime)
                } else {
                    response.nextCheckInterval
                }
                session.nextIntervalCheckTime(now + effectiveInterval.seconds.inWholeMilliseconds)
                addCheckAction(session, response.nextCheckType, effectiveInterval)

                // Force checks also restart the ping, collect and send loops.
                if (checkType.isForceCheck()) {
                    addSendPingAction(session)
                    addCollectInfoAction(session, session.workPeriod())
                    addSendInfoAction(session)
                }
            } else {
                // Stopping makes every still-queued action a no-op.
                session.nextIntervalCheckTime(null)
                session.stop()
            }
        } else {
            session.nextIntervalCheckTime(null)
        }
    }

    private fun addCheckConnectionAction(session: Session) = addAction(ActionNames.checkConnection, 0.seconds, session) {
        pinger.doPing(it)
    }

    private fun addCollectInfoAction(session: Session, interval: Duration) = addAction(ActionNames.collectInfo, interval, session) {
        collectInfo(it)
    }

    /**
     * Refreshes only coordinates, then requeues itself one work period later.
     */
    private fun collectInfo(session: Session) {
        environment.updateCoordinateInfoIfNeeded(false, session.workPeriod(), session.metricCollector)
        addCollectInfoAction(session, session.workPeriod())
    }

    private fun addSendInfoAction(session: Session, delay: Duration = SEND_INTERVAL) = addAction(ActionNames.sendInfo, delay, session) {
        sendInfo(it)
    }

    private fun addSendMetricsAction(session: Session, delay: Duration) = addAction(ActionNames.sendMetrics, delay, session) {
        sendMetrics(it)
    }

    private fun addSendPingAction(session: Session) = addAction(ActionNames.sendPing, session.workPeriod(), session) {
        sendPing(it)
    }

    private fun addCheckAction(session: Session, type: CheckRequestType, delaySeconds: Int) = addAction("check($type)", delaySeconds.seconds, session) {
        intervalCheck(session, type)
    }

    /**
     * Sends, then repeats every SEND_INTERVAL (one minute).
     */
    private suspend fun sendInfo(session: Session) {
        send(session)
        addSendInfoAction(session)
    }

    private suspend fun sendMetrics(session: Session) {
        sendQueuedMetrics(session)
        addSendMetricsAction(session, session.workPeriod())
    }

    /**
     * The ping loop continues only while the last status is WAITING or ALLOWED. A forced result
     * replaces the next ping with an immediate FORCE_CHANGE_IP check.
     */
    private suspend fun sendPing(session: Session) {
        val startTime = TimeSource.Monotonic.markNow()
        val forcedCheck = pinger.doPing(session)
        val lastStatus = session.lastResult(true).status
        if (lastStatus == CheckResponseStatus.WAITING || lastStatus == CheckResponseStatus.ALLOWED) {
            if (forcedCheck) {
                addCheckAction(session, CheckRequestType.FORCE_CHANGE_IP, 0)
            }
            else addSendPingAction(session)
        }
        val passedTime = startTime.elapsedNow().inWholeSeconds
        logger.d { "Done send ping in $passedTime seconds" }
    }

    // Queues an action that runs after the interval, only while the session is still active
    private fun addAction(
        name: String,
        interval: Duration,
        session: Session,
        action: suspend (Session) -> Unit,
    ) {
        // Due time example: at now = 1_000_000 ms with a 10 s interval the action is due at
        // 1_010_000. Activity is tested when the action runs, not when it is queued.
        session.actions.add(
            Action(name, currentTimeMillis() + interval.inWholeMilliseconds) {
                if (session.isActive()) {
                    action(session)
                }
            }
        )
    }

    /**
     * Check actions are not listed here; they are named "check(TYPE)" from their request type.
     */
    object ActionNames {
        const val sendInfo = "sendInfo"
        const val sendInfoNow = "sendInfoNow"
        const val appSend = "appSend"
        const val checkResultTimeout = "checkResultTimeout"
        const val sendMetrics = "sendMetrics"
        const val sendPing = "sendPing"
        const val checkConnection = "checkConnection"
        const val collectInfo = "collectInfo"
    }

    companion object {
        private val logger = Logger.withTag("ActionScheduler")
        private val WAIT_BEFORE_INTERVAL_CHECK = 2.seconds

        private val SEND_INTERVAL = 1.minutes

    }
}
