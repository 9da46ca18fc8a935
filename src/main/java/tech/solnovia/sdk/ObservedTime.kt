package tech.solnovia.sdk

import tech.solnovia.AtomicReference

typealias Timestamp = Long

/**
 * The latest time seen after a check; a clock reading before it means the device time was set
 * back.
 */
internal object ObservedTime {
    private val observedTime = AtomicReference(0L)

    fun isTimeIncreasing(time: Timestamp): Boolean = time >= observedTime.value

    fun updateObservedTime(time: Timestamp) {
        observedTime.value = time
    }
}
