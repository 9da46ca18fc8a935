/*
 * Serializable result whose fields all have defaults, so each may be omitted when decoding.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionAreaResponse(
    val preferableArea: JurisdictionArea?= null,
    val candidateAreas: List<JurisdictionArea> = emptyList(),
    val debugInfo: DebugInfo? = null
)
