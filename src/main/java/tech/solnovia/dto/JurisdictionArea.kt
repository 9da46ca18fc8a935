/*
 * Serializable id and name pair; as a data class, equality compares both fields.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionArea(
    val id: String,
    val name: String
)
