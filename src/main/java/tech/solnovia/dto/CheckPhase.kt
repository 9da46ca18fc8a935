package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * The first request of a check, or a later attempt that points back to it.
 */
@Serializable
enum class CheckPhase {
    INITIAL,
    RECHECK
}
