package tech.solnovia.sdk

import tech.solnovia.dto.CheckRequestType

class CommonSdkSessionObjectChecker(
    private val sdk: CommonSdk,
    private val key: SessionKey
) : XpointSdkApi.Checker {

    /**
     * The no-argument form always uses terminateOnFailure = false.
     */
    override fun check(): CheckResult {
        return check(terminateOnFailure = false)
    }

    /**
     * A one-time force check with fresh data and the checker's retries; with terminateOnFailure a
     * result that is not ALLOWED stops the session.
     */
    override fun check(terminateOnFailure: Boolean): CheckResult {
        val (session, _) = sdk.sessionManager.createOrGetForStarting(key)
        session.updateListener(sdk.listener)
        sdk.checkIfInitiated()
        sdk.doApiCall {
            sdk.checker.check(session, CheckRequestType.FORCE, false, false) { s, sendNow -> sdk.updateAndSend(s, sendNow) }
            sdk.sendMetrics(session)
        }
        val result = session.lastResult(false)
        if (terminateOnFailure && !result.status.allowed) session.stop()
        return result
    }
}
