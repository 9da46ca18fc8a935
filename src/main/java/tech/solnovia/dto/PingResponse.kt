/*
 * Serializable ping reply whose fields all default to null when absent.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class PingResponse(
    val code: CheckRequestType? = null,
    val debugInfo: DebugInfo? = null,
    val serverTime: Long? = null
)
