/*
 * Serializable pairing of a numeric error code with its readable description.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable

@Serializable
data class CheckResponseError(
    val code: Int,
    val description: String
)
