package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Ответ инициализации forceCheck.
 */
@Serializable
data class ForceCheckInitResponse(
    val jobId: String? = null,
    val debugInfo: DebugInfo
)
