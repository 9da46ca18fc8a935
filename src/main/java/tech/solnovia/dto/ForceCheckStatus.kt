package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * State of a force-check job on the server.
 */
@Serializable
enum class ForceCheckStatus {
    PENDING,
    COMPLETED,
    FAILED
}
