/*
 * Serializable data holder that carries exactly one ClientInfo value, with no defaults.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class PingRequest(
    val clientInfo: ClientInfo
)
