/*
 * Holds the changing state of one verification session and decides, on each query, whether its
 * last check result still stands. The mutable state sits in AtomicReference or CasMap holders, so
 * several threads can read and update it without locks. A result enters through updateCheckResult,
 * which stamps an absolute expiry and passes the result to the listeners. lastResult, isActive and
 * nextIntervalCheckTime later read that stamp against the injected clock. stop turns the session
 * inactive once, and copyFields carries state from a replaced session into its successor.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import tech.solnovia.AtomicReference
import tech.solnovia.CasMap
import tech.solnovia.freeze
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.dto.SystemInfo
import tech.solnovia.dto.UserKey
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

internal class Session(
    val key: SessionKey,
    val platform: String,
    val osVersion: String,
    val mobileVersion: String,
    val serialNumber: String,
    val currentTimeMillis: () -> Long,
    val continuesWithDelay: Duration? = null
) {
    val actions = Actions(currentTimeMillis)
    val customDataRef = AtomicReference<String?>(null)
    val jurisdictionAreaRef = AtomicReference<JurisdictionArea?>(null)
    val webVersionRef = AtomicReference<String?>(null)

    init {
        // Because a null session id fails here, the non-null assertion in id cannot throw after
        // construction.
        checkNotNull(key.sessionId)
    }

    /**
     * Holds the clock time of the last send for each data type; a type with no entry reads as 0
     * through lastSent.
     */
    private val lastSentByDataType = CasMap<CollectedDataType, Timestamp>()
    /**
     * Set to false only through stop; nothing shown sets it back to true.
     */
    private val active = AtomicReference(true)
    private val started = AtomicReference(false)
    private val userAgentRef = AtomicReference("xpoint-sdk-native/$mobileVersion $platform/$osVersion")
    private val additionalGpsRef = AtomicReference<Set<GpsItem>>(emptySet())
    /**
     * Holds the time of the previous isActive call, used to spot long gaps such as the device
     * sleeping.
     */
    private val prevTimestampRef = AtomicReference(currentTimeMillis())
    /**
     * Pairs the latest result with its absolute expiry in milliseconds; the initial empty result
     * expires at construction time.
     */
    private val checkResultRef = AtomicReference(emptyCheckResult to currentTimeMillis())
    private val nextIntervalCheckTimeRef = AtomicReference<Timestamp?>(null)
    private val listenerRef = AtomicReference<StateListener?>(null)
    private val resultListenerRef = AtomicReference<((CheckResult) -> Unit)?>(null)
    private val startTimestampRef = AtomicReference(currentTimeMillis())
    private val frequentModeEnabled = AtomicReference(true)
    /**
     * Holds a limit in milliseconds on the time since the last access; null disables that check in
     * isActive.
     */
    private val timeoutRef = AtomicReference<Timestamp?>(null)
    private val lastAccessedRef = AtomicReference(currentTimeMillis())
    internal val metricCollector = MetricCollector(currentTimeMillis)

    val clientBrand: String? get() = key.clientBrand
    val clientKey: String get() = key.clientKey
    val customData: String? get() = customDataRef.value
    val environmentType: EnvironmentType get() = key.environmentType
    val id: String get() = key.sessionId!!
    val startTimestamp: Timestamp get() = startTimestampRef.value
    val userId: String get() = key.userId
    val webClientVersion: String? get() = webVersionRef.value

    /**
     * The result is stored and announced before stop runs. Since it is DENIED by then, stop does
     * not also announce the empty result.
     */
    private fun denyByReason(stopOnDeny: Boolean, result: CheckResult): CheckResult {
        updateCheckResult(result)
        if (stopOnDeny) {
            stop()
        }
        return result
    }

    private fun denyByTimeDecreaseReasons(stopOnDeny: Boolean): CheckResult =
        denyByReason(stopOnDeny, DENIED_BY_TIME_CHANGE)

    internal fun denyByGenericReason(stopOnDeny: Boolean): CheckResult =
        denyByReason(stopOnDeny, DENIED_BY_GENERIC_REASON)

    /**
     * For example, an interval of 120 keeps frequent mode (10 s work period), while 240 or more
     * switches to the 60 s period.
     */
    fun actualizeWorkFrequency(checkInterval: Int) {
        frequentModeEnabled.value = checkInterval < CHECK_DELAY_LIMIT
    }

    /**
     * Uses the stored result's interval. An interval of 30 gives 30 s + 60 s grace + 1 s = 91 s.
     */
    fun allowTimeout(): Duration = checkResultRef.value.first.nextCheckInterval.seconds + gracePeriod() + 1.seconds

    fun additionalGps(
        latitude: Double,
        longitude: Double,
        accuracy: Double?,
        timestamp: Timestamp,
        speed: Double? = null,
    ) {
        // Coordinates are scaled to integer millionths: a latitude of 51.5074 becomes 51507400.
        val gpsItem = GpsItem(
            adId = "",
            latitudeE6 = latitude.times(1_000_000).roundToInt(),
            longitudeE6 = longitude.times(1_000_000).roundToInt(),
            accuracy = accuracy?.toFloat(),
            speed = speed?.toFloat(),
            provider = "external",
            timestamp = timestamp,
        )

        // atomically adds the item, so a concurrent add or take is not undone
        var value: Set<GpsItem>
        do {
            value = additionalGpsRef.value
        } while (value != additionalGpsRef.compareAndSwap(value, (value + gpsItem).freeze()))
    }

    /**
     * A type that was never sent reads as 0 and so is due. A stored timestamp later than now holds
     * off sends until the clock passes it.
     */
    fun appSendNeeded(): Boolean = lastSent(CollectedDataType.APP) < currentTimeMillis()

    /**
     * The APP entry is left out, so appSendNeeded is true in the new session.
     */
    fun copyFields(oldSession: Session) {
        lastSentByDataType.update {
            // dropping sent application metadata to resend it in new session
            oldSession.lastSentByDataType.snapshot().filterKeys { it != CollectedDataType.APP }
        }
        customDataRef.value = oldSession.customData
        jurisdictionAreaRef.value = oldSession.jurisdictionAreaRef.value
        webVersionRef.value = oldSession.webClientVersion
        userAgentRef.value = oldSession.userAgent()
        timeoutRef.value = oldSession.timeoutRef.value

        // Result, frequency mode and start time carry over only when the old session had a pending
        // interval check. Otherwise the new session keeps its own fresh values.
        if (oldSession.nextIntervalCheckTimeRef.value != null) {
            nextIntervalCheckTimeRef.value = oldSession.nextIntervalCheckTimeRef.value
            checkResultRef.value = oldSession.checkResultRef.value
            frequentModeEnabled.value = oldSession.frequentModeEnabled.value
            startTimestampRef.value = oldSession.startTimestampRef.value
        }
    }

    fun gracePeriod(): Duration = 60.seconds

    fun hasStarted(): Boolean = started.value

    /**
     * Returns the active flag as read before the checks below. A call that stops the session for
     * inactivity or timeout still returns true, and later calls return false.
     */
    fun isActive(updateAccess: Boolean = false): Boolean {
        val currentTimestamp = currentTimeMillis()
        if (updateAccess) {
            lastAccessedRef.value = currentTimestamp
        }
        val isActive = active.value
        if (isActive) {
            // For example, a gap of 31 minutes exceeds SLEEP_TIMEOUT and stops the session. The
            // previous timestamp is updated either way.
            val timeDelta = (currentTimestamp - prevTimestampRef.value).milliseconds
            if (timeDelta > SLEEP_TIMEOUT) {
                logger.i("Stopping session $id due to long inactivity $timeDelta")
                stop()
            }
            prevTimestampRef.value = currentTimestamp
        }

        val timeout = timeoutRef.value
        // With a timeout of 60000, the session stops once more than 60 s have passed since the
        // last access. A call with updateAccess has just reset that to 0.
        if (isActive && timeout != null) {
            val lastAccessed = lastAccessedRef.value
            val accessTimeout = currentTimestamp - lastAccessed
            if (accessTimeout > timeout) {
                logger.i(
                    "Stopping session $id due to timeout expiration " +
                            "(timeout = $timeout, last access = $lastAccessed)"
                )
                stop()
            }
        }
        return isActive
    }

    /**
     * The checks run in order: a stopped session with an ALLOWED result yields the empty result, a
     * backwards clock yields a time-change denial, and an expired ALLOWED result yields a generic
     * denial.
     */
    fun lastResult(stopOnDeny: Boolean, updateAccess: Boolean = false): CheckResult {
        if (checkResultRef.value.first.status == CheckResponseStatus.ALLOWED && !active.value) {
            return emptyCheckResult
        }
        val currentTime = currentTimeMillis()

        // This runs before the access update, so a backwards clock never refreshes
        // lastAccessedRef.
        if (!ObservedTime.isTimeIncreasing(currentTime)) {
            logger.d { "Stopping session because device time change detected" }
            return denyByTimeDecreaseReasons(stopOnDeny)
        }

        if (updateAccess) {
            lastAccessedRef.value = currentTime
        }
        val result = checkResultRef.value
        // Only ALLOWED results expire, with a grace period. For an expiry at 100000, a time of
        // 150000 still returns the result, while 170000 is more than 60 s past it and is denied.
        if (result.first.status == CheckResponseStatus.ALLOWED && currentTime > result.second) {
            if (currentTime - gracePeriod().inWholeMilliseconds > result.second) {
                logger.d { "Stopping session because expiration of stored result" }
                return denyByGenericReason(stopOnDeny)
            }
            logger.d { "Stopping session IGNORED because expiration is small" }
        }
        return result.first
    }

    fun lastSent(type: CollectedDataType): Timestamp = lastSentByDataType.snapshot()[type] ?: 0L

    fun lastSent(type: CollectedDataType, timestamp: Timestamp) {
        lastSentByDataType.set(type, timestamp)
    }

    fun markStarted(): Boolean = !started.compareAndSwap(false, true)

    /**
     * Reports the scheduled check only for a stopped session whose last result was ALLOWED; in all
     * other cases the result is null.
     */
    fun nextIntervalCheckTime(): Timestamp? {
        return if (!active.value && checkResultRef.value.first.status == CheckResponseStatus.ALLOWED) {
            nextIntervalCheckTimeRef.value
        } else {
            null
        }
    }

    fun nextIntervalCheckTime(time: Long?) {
        nextIntervalCheckTimeRef.value = time
    }

    /**
     * Listeners hear the raw result first, then the SDK state, then the progress text. DENIED with
     * null errors sends empty text, and other statuses change neither state nor progress.
     */
    fun notifyCheckResultChange(result: CheckResult) {
        listenerRef.value?.onCheckResultUpdate(key, result)
        resultListenerRef.value?.invoke(result)
        if (result.status == CheckResponseStatus.ALLOWED) {
            listenerRef.value?.onSdkStateUpdate(SdkState.ALLOWED)
        } else if (result.status == CheckResponseStatus.DENIED) {
            listenerRef.value?.onSdkStateUpdate(SdkState.DENIED)
        }
        when (result.status) {
            CheckResponseStatus.ALLOWED -> updateProgress("Verification Complete")
            CheckResponseStatus.DENIED -> {
                updateProgress(
                    result.errors?.joinToString(separator = "\n") { "Error ${it.code}: ${it.description}" } ?: ""
                )
            }

            else -> Unit
        }
    }

    /**
     * The value is in milliseconds and is compared in isActive against the time elapsed since the
     * last access.
     */
    fun setTimeout(timeout: Long) {
        timeoutRef.value = timeout
    }

    fun stop() {
        // Only the call that flips active from true runs this block, so repeated stops notify at
        // most once.
        if (active.compareAndSwap(true, false)) {
            logger.i("Stopping session $id")
            val result = checkResultRef.value.first
            // ALLOWED or WAITING is replaced for listeners by the empty result, while a DENIED
            // result is left as shown. The stored result stays unchanged, and lastResult covers
            // the stopped-and-allowed case.
            if (result.status == CheckResponseStatus.ALLOWED || result.status == CheckResponseStatus.WAITING) {
                notifyCheckResultChange(emptyCheckResult)
            }

            // Cleared after the notification, so the result listener still receives the final
            // empty result.
            resultListenerRef.value = null
        }
    }

    fun toSystemInfo(): SystemInfo {
        return SystemInfo(
            platform = platform,
            sdkVersion = mobileVersion,
            jsVersion = webVersionRef.value,
            mobileVersion = mobileVersion
        )
    }

    fun toUserKey(): UserKey {
        return UserKey(
            deviceId = serialNumber,
            userId = userId,
            clientBrand = clientBrand,
            jurisdictionArea =  jurisdictionAreaRef.value
        )
    }

    fun updateCheckResult(result: CheckResult) {
        val currentTimestamp = currentTimeMillis()
        // For example, at time 1000000 with an interval of 30, the expiry is 1030000. Denials use
        // interval 0 and expire at once, but lastResult ignores the expiry of denials.
        val nextCheckTime = currentTimestamp + result.nextCheckInterval.seconds.inWholeMilliseconds
        checkResultRef.value = result to nextCheckTime
        notifyCheckResultChange(result)
    }

    /**
     * Only the first listener is kept; later calls leave it unchanged.
     */
    fun updateListener(listener: StateListener) {
        listenerRef.compareAndSwap(null, listener)
    }

    fun updateProgress(progress: String) {
        listenerRef.value?.onInfoUpdate("" to progress)
    }

    fun updateResultListener(resultListener: ((CheckResult) -> Unit)?) {
        resultListenerRef.value = resultListener
    }

    fun updateSessionStartTimestamp(timestamp: Long) {
        startTimestampRef.value = timestamp
    }

    /**
     * Replaces the native agent string with a web one that appends the supplied agent; copyFields
     * passes it to a successor session.
     */
    fun updateUserAgent(userAgent: String) {
        userAgentRef.value = "xpoint-sdk-web/$mobileVersion $platform/$osVersion $userAgent"
    }

    fun userAgent(): String = userAgentRef.value

    fun workPeriod(): Duration = if (frequentModeEnabled.value) 10.seconds else 60.seconds

    // atomically takes the collected items, leaving an empty set behind
    fun additionalGps(): Set<GpsItem> {
        var value: Set<GpsItem>
        do {
            value = additionalGpsRef.value
        } while (value != additionalGpsRef.compareAndSwap(value, emptySet()))
        return value
    }

    companion object {
        private val logger = Logger.withTag("Session")
        /**
         * Compared against the check interval passed to actualizeWorkFrequency.
         */
        private const val CHECK_DELAY_LIMIT = 240L
        val SLEEP_TIMEOUT = 30.minutes
        internal val DENIED_BY_GENERIC_REASON: CheckResult = deniedResult(
            CheckResponseError(
                code = 4000,
                description = "We cannot verify that you're within a permitted area. " +
                    "\nTo help us verify your location make sure your Location Services is turned on " +
                    "and that multiple WiFi connections are within range of your device. " +
                    "\nPlease, address items above then try again."
            )
        )
        internal val DENIED_BY_TIME_CHANGE: CheckResult = deniedResult(
            CheckResponseError(
                code = 3006,
                description = "We have detected that the device time has been modified. " +
                    "Please correct the time on your device to match your time zone, then try again."
            )
        )

        /**
         * Denials carry interval 0 and a FORCE next check type.
         */
        private fun deniedResult(error: CheckResponseError): CheckResult = CheckResult(
            requestId = "",
            status = CheckResponseStatus.DENIED,
            errors = listOf(error),
            nextCheckInterval = 0,
            nextCheckType = CheckRequestType.FORCE,
            jwt = null
        )
    }
}
