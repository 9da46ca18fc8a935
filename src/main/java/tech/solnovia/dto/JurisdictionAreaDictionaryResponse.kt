/*
 * Serializable payload pairing a list of jurisdiction areas with required debug info.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionAreaDictionaryResponse(
    val jurisdictionAreas: List<JurisdictionArea>,
    val debugInfo: DebugInfo
)
