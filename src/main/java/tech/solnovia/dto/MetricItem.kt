package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Одна запись метрики: тип и значение.
 */
@Serializable
data class MetricItem(
    val type: MetricType,
    val value: Long
)
