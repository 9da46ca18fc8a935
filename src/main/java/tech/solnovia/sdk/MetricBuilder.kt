/*
 * Collects timing metrics for one check: each Start call records a clock reading that its matching
 * finish call requires, failing with IllegalArgumentException if unset, and build packages the
 * gathered items with the request id and client info.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.MetricItem
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.MetricType

internal class MetricBuilder(
	private val currentTimeMillis: () -> Long,
) {
	private var initForce: Long? = null
	private var start: Long? = null
	private var forceResult: Long? = null
	private val attempts: MutableList<Long> = mutableListOf()

	private val items = mutableListOf<MetricItem>()

	fun start() {
		start = currentTimeMillis()
	}

	fun initForceStart() {
		initForce = currentTimeMillis()
	}

	fun forceResultStart() {
		forceResult = currentTimeMillis()
	}

	fun build(
		checkRequestId: String,
		clientInfo: ClientInfo,
		metrics: List<MetricItem>,
	): MetricRequest {
		// Attempt count, average forceResult duration and the caller's metrics are added only if
		// forceResultFinish ran at least once; attempts of 120 and 181 ms give count 2 and average
		// 150.
		if (attempts.size > 0) {
			items.add(
				MetricItem(
					type = MetricType.NUM_OF_ATTEMPTS,
					value = attempts.size.toLong()
				)
			)
			items.add(
				MetricItem(
					type = MetricType.AVERAGE_FORCE_RESULT_TIME,
					value = attempts.average().toLong()
				)
			)
			items.addAll(metrics)
		}
		return MetricRequest(
			clientInfo = clientInfo,
			metrics = items,
			checkRequestId = checkRequestId,
		)
	}

	fun finish(
		firstCheckStart: Long?,
	) {
		MetricItem(
			type = MetricType.FULL_TIME,
			value = (currentTimeMillis() - requireNotNull(start))
		)
			.also(items::add)
		// TIME_TO_FIRST_CHECK is skipped when no first check start is given.
		firstCheckStart?.let {
			MetricItem(
				type = MetricType.TIME_TO_FIRST_CHECK,
				value = (currentTimeMillis() - firstCheckStart)
			)
				.also(items::add)
		}
	}

	fun forceResultFinish() {
		attempts += currentTimeMillis() - requireNotNull(forceResult)
	}

	fun initForceFinish() {
		MetricItem(
			type = MetricType.INIT_REQUEST_RESPONSE_TIME,
			value = currentTimeMillis() - requireNotNull(initForce)
		)
			.also(items::add)
	}
}
