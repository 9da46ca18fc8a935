package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Набор метрик, привязанный к запросу проверки и данным клиента.
 */
@Serializable
data class MetricRequest(
    val checkRequestId: String,
    val clientInfo: ClientInfo,
    val metrics: List<MetricItem>
)
