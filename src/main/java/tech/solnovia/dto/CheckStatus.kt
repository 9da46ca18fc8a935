/*
 * Holds the outcome of a check as a serializable value: errors, status, request id, and when and
 * how to check next.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResponseStatus

/**
 * The generated serializer requires every property except debugInfo and jwt, which default to null
 * when absent from the input.
 */
@Serializable
data class CheckStatus(
    val errors: List<CheckResponseError>,
    val requestId: String,
    val status: CheckResponseStatus,
    val nextCheckInterval: Int,
    val nextCheckType: CheckRequestType,
    val debugInfo: DebugInfo? = null,
    val jwt: String? = null
)
