package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails when debugInfo is absent, since it has no default.
 */
@Serializable
data class ApiResponse(
    val debugInfo: DebugInfo,
)
