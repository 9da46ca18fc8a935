package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Запрос статуса forceCheck.
 */
@Serializable
data class ForceCheckStatusRequest(
    val jobId: String,
    val clientInfo: ClientInfo
)
