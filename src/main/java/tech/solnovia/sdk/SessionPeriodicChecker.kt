/*
 * Starts and controls a periodic wagering check for one session key. The start method takes one of
 * three paths. An already active session only gets its result listener replaced. A session with a
 * continuation delay is resumed through the action scheduler. Any other session is marked waiting,
 * gets a start time, and is started asynchronously: a ping with client check comes first, then
 * wagering is scheduled and the executor launched. Failures end in a generic denial, while stop,
 * lastResult, isActive and timeout act on sessionObject's state rather than on the session
 * obtained in start.
 */
package tech.solnovia.sdk

class SessionPeriodicChecker(
    internal val sdk: CommonSdk,
    internal val key: SessionKey,
    internal val sessionObject: SessionObject
) : XpointSdkApi.PeriodicChecker {

    override fun start(onCheckResult: (CheckResult) -> Unit) {
        try {
            // The time is read before the session lookup and recorded as the start time only on
            // the fresh-start path.
            val currentTimeMillis = sdk.services.currentTimeMillis()
            val (sessionToStart, existingObject) = sdk.sessionManager.createOrGetForStarting(key)
            if (existingObject) {
                CommonSdk.logger.d { "-->> wageringStart ignored for active session" }
                sessionToStart.updateResultListener(onCheckResult)
                return
            }

            // A session with a continuation delay returns through this branch without a ping or a
            // call to checkIfInitiated.
            if (sessionToStart.continuesWithDelay != null) {
                CommonSdk.logger.d { "-->> wageringStart continuation ${sessionToStart.key}" }

                sessionToStart.updateResultListener(onCheckResult)
                sessionToStart.updateListener(sdk.listener)
                // The scheduler takes the delay in whole seconds.
                val result = sdk.actionScheduler.continueWagering(sessionToStart, sessionToStart.continuesWithDelay.inWholeSeconds.toInt())
                // The executor is launched and the current result pushed to listeners only when
                // the scheduler accepts the continuation; otherwise nothing more happens.
                if (result) {
                    sdk.actionExecutor.launch(sessionToStart)
                    sessionToStart.notifyCheckResultChange(sessionToStart.lastResult(true))
                }
                return
            }
            CommonSdk.logger.d { "-->> wageringStart ${sessionToStart.key}" }

            sdk.checkIfInitiated()
            sessionToStart.updateListener(sdk.listener)
            sessionToStart.updateCheckResult(waitingEmptyCheckResult)
            sessionToStart.updateResultListener(onCheckResult)

            sessionToStart.updateSessionStartTimestamp(currentTimeMillis)
            sdk.runAsync {
                // The session is denied unless wagering was started successfully
                var started = false
                try {
                    if (sdk.pinger.doPingWithClientCheck(sessionToStart)) {
                        val wageringStarted = sdk.actionScheduler.wageringStart(sessionToStart)
                        if (wageringStarted) sdk.actionExecutor.launch(sessionToStart)
                        started = wageringStarted
                    } else {
                        CommonSdk.logger.w { "Session start failed for ${sessionObject.sessionState.key} - ping failed" }
                    }
                } catch (e: Exception) {
                    CommonSdk.logger.e(e) { "Session start failed for ${sessionObject.sessionState.key}" }
                }
                // This covers a failed ping, a scheduler that returns false, and any exception
                // thrown while starting.
                if (!started) sessionToStart.denyByGenericReason(true)
            }
        } catch (e: Exception) {
            CommonSdk.logger.e(e) { "Session start failed for ${sessionObject.sessionState.key} just after request"}
            onCheckResult(Session.DENIED_BY_GENERIC_REASON)
        }
    }

    override fun stop() = sessionObject.sessionState.stop()
    override fun lastResult() = sessionObject.sessionState.lastResult(stopOnDeny = true, updateAccess = true)
    /**
     * Both conditions must hold: a session that has started but is no longer active reports false.
     */
    override fun isActive(): Boolean = sessionObject.sessionState.hasStarted() && sessionObject.sessionState.isActive()

    override fun resultCallback(resultCallback: (CheckResult) -> Unit) {
        // createOrGet is used here, so setting a callback can create the session entry if none
        // exists.
        sdk.sessionManager.createOrGet(key).updateResultListener(resultCallback)
    }

    override fun timeout(timeout: Long): XpointSdkApi.PeriodicChecker {
        sessionObject.sessionState.setTimeout(timeout)
        return this
    }
}
