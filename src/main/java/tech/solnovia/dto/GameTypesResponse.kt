/*
 * Serializable response listing game type names as strings, alongside debug info.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
public data class GameTypesResponse(
    val gameTypes: List<String>,
    val debugInfo: DebugInfo,
)
