/*
 * Stores item sets in memory as timestamped batches: append adds one and prunes expired ones,
 * getItems merges recent ones, and replace resets to a single batch.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference
import tech.solnovia.dto.Item
import tech.solnovia.freeze
import kotlin.time.Duration.Companion.minutes

class InMemoryRepo<T : Item> : Repository<T> {

	private val reference = AtomicReference<List<DataWithTimestamp<T>>>(emptyList())
	private val newestItemTimestampRef = AtomicReference(0L)

	override fun append(items: Set<T>, timestamp: Long) {
		val newData = DataWithTimestamp(
			timestamp,
			items,
		)
		// Keeps a batch only while timestamp < its timestamp + storingTimeout; with 300000 ms, an
		// append at 301000 drops a batch from 1000.
		reference.value = (reference.value.filter { timestamp < it.timestamp + storingTimeout } + newData).freeze()
		newestItemTimestampRef.value = reference.value.maxOfOrNull { it.timestamp } ?: 0L
	}

	override fun getItems(timestamp: Long): Set<T>? {
		val result = mutableSetOf<T>()
		var found = false
		reference.value.forEach {
			if (it.timestamp >= timestamp) {
				found = true
				result.addAll(it.data)
			}
		}
		// Null means no batch matched; matched empty batches give an empty set.
		if (found) {
			return result.toSet()
		} else {
			return null
		}
	}

	override fun newestItemTimestamp(): Long {
		return newestItemTimestampRef.value
	}

	override fun replace(items: Set<T>, timestamp: Long) {
		reference.value = listOf(
			DataWithTimestamp(
				timestamp,
				items,
			)
		).freeze()
		// Uses the items' own newest timestamp, not the batch timestamp as append does.
		newestItemTimestampRef.value = items.maxOfOrNull { it.timestamp } ?: 0L
	}

	internal data class DataWithTimestamp<T : Item>(
		val timestamp: Long,
		val data: Set<T>,
	)

	companion object {
		val storingTimeout: Long = 5.minutes.inWholeMilliseconds
	}
}
