/*
 * Records elapsed-time metrics into a shared list, timing suspend or plain blocks, and retrieve
 * hands back and clears what was gathered.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference
import tech.solnovia.dto.MetricItem
import tech.solnovia.dto.MetricType

class MetricCollector(
	private val currentTimeMillis: () -> Long,
) {
	private val items = AtomicReference<List<MetricItem>>(emptyList())

	fun measureDurationTillNow(metricType: MetricType, startTime: Long) {
		// Stores now minus startTime, so 1500 - 1200 gives 300 ms.
		items.value = items.value + MetricItem(metricType, currentTimeMillis() - startTime)
	}

	suspend fun <T> measureTime(type: MetricType, doSomething: suspend () -> T): T {
		val startTime: Long = currentTimeMillis()
		// The metric is recorded only if the block returns; an exception skips it.
		val result = doSomething()
		measureDurationTillNow(type, startTime)
		return result
	}

	fun <T> measureTimeA(metricType: MetricType, doSomething: () -> T): T {
		val startTime: Long = currentTimeMillis()
		val result = doSomething()
		measureDurationTillNow(metricType, startTime)
		return result
	}

	fun retrieve(): List<MetricItem> {
		return items.value.also {
			items.value = emptyList()
		}
	}

}
