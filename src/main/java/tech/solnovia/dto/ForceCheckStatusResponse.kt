/*
 * Serializable job result holding its id, ForceCheckStatus and debug info; the CheckStatus data
 * and jwt default to null.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
public data class ForceCheckStatusResponse(
    val debugInfo: DebugInfo,
    val jobId: String,
    val jobStatus: ForceCheckStatus,
    val data: CheckStatus? = null,
    val jwt: String? = null,
)
