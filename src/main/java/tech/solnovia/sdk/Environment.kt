/*
 * Base class for a platform environment that supplies device and location data and limits how
 * often they are refreshed. Subclasses implement the raw updates. updateDeviceInfoIfNeeded gates
 * updateDeviceInfo by time elapsed on the injected clock, while updateCoordinateInfoIfNeeded gates
 * updateCoordinateInfo by asking collectedData whether data was collected within the accepted live
 * time. Shared state is the last device refresh time and a one-time schedule-send callback, and
 * both gates are bypassed when ignoreLiveTime is true.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import tech.solnovia.AtomicReference
import tech.solnovia.dto.DeviceInfo

@OptIn(ExperimentalTime::class)
abstract class Environment(
    @Suppress("MemberVisibilityCanBePrivate")
    val appName: String,
    @Suppress("MemberVisibilityCanBePrivate")
    val platform: String,
    val idType: String,
    val currentTimeMillis: () -> Long,
) {
    companion object {
        private val logger = Logger.withTag("Environment")
    }

    val collectedData: CollectedData = CollectedData(currentTimeMillis)

    /**
     * Starts one hour in the past, so the first updateDeviceInfoIfNeeded call refreshes whenever
     * actualizePeriod is under an hour; for example, a 30-minute period sees 60 minutes elapsed.
     */
    private val deviceUpdatedAt: AtomicReference<Long> = AtomicReference(
        currentTimeMillis() - 1.hours.inWholeMilliseconds,
    )
    protected val scheduleSendCallbackRef: AtomicReference<(() -> Unit)?> = AtomicReference(null)

    abstract val adId: String?

    /**
     * Serial number
     */
    abstract fun serialNumber(): String

    abstract val deviceInfo: DeviceInfo

    abstract fun init()

    abstract fun osVersion(): String

    /**
     * Refreshes coordinates with no freshness check; subclasses may override this.
     */
    open fun actualizeGps(liveTime: Duration, metricCollector: MetricCollector) {
        updateCoordinateInfo(liveTime, metricCollector)
    }

    /**
     * Only the first callback registered is kept, and later calls leave it unchanged.
     */
    fun setScheduleSendCallback(scheduleSend: () -> Unit) {
        if (scheduleSendCallbackRef.value == null) {
            scheduleSendCallbackRef.value = scheduleSend
        }
    }

    fun updateCoordinateInfoIfNeeded(
        ignoreLiveTime: Boolean,
        acceptedLiveTime: Duration,
        metricCollector: MetricCollector,
    ) {
        if (!ignoreLiveTime && collectedData.isCollectedDuring(acceptedLiveTime)) {
            if (logger.config.minSeverity <= Severity.Debug) {
                logger.processLog(Severity.Debug, logger.tag, null, "Updating coordinate info ignored")
            }
        } else {
            if (logger.config.minSeverity <= Severity.Debug) {
                logger.processLog(Severity.Debug, logger.tag, null, "Updating coordinate info")
            }
            val mark = TimeSource.Monotonic.markNow()
            updateCoordinateInfo(acceptedLiveTime, metricCollector)

            val time = mark.elapsedNow()
            if (logger.config.minSeverity <= Severity.Debug) {
                logger.processLog(
                    Severity.Debug,
                    logger.tag,
                    null,
                    "Updating coordinate info finished in ${time.inWholeSeconds} seconds"
                )
            }
        }
    }

    fun updateDeviceInfoIfNeeded(
        actualizePeriod: Duration,
        ignoreLiveTime: Boolean,
        isMajor: Boolean,
        metricCollector: MetricCollector,
    ) {
        val now = currentTimeMillis()
        // Refreshes when more than actualizePeriod has passed since the last refresh, or when
        // forced. The timestamp is stored only after updateDeviceInfo returns, so if that call
        // throws, the next call tries again.
        if ((now - deviceUpdatedAt.value > actualizePeriod.inWholeMilliseconds) || ignoreLiveTime) {
            updateDeviceInfo(isMajor, metricCollector)
            deviceUpdatedAt.value = now
        }
    }

    protected abstract fun updateDeviceInfo(isMajor: Boolean, metricCollector: MetricCollector)

    protected abstract fun updateCoordinateInfo(acceptedLiveTime: Duration, metricCollector: MetricCollector)
}
