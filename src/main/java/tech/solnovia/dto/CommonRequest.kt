package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Request data
 *
 * @property clientInfo Client information
 */
@Serializable
data class CommonRequest(
    val clientInfo: ClientInfo
)
