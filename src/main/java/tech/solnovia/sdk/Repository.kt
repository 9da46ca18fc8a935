package tech.solnovia.sdk

import kotlin.time.Duration
import tech.solnovia.dto.Item

interface Repository<T : Item> {
    fun append(items: Set<T>, timestamp: Long)
    fun getItems(timestamp: Long): Set<T>?
    fun newestItemTimestamp(): Long
    fun replace(items: Set<T>, timestamp: Long)

    /**
     * True when the newest item is older than liveTime at now.
     */
    fun isOutdated(now: Long, liveTime: Duration): Boolean = now - newestItemTimestamp() > liveTime.inWholeMilliseconds
}
