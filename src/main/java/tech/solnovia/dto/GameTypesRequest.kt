/*
 * Serializable request holding a nullable client brand and a nullable jurisdiction area.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
public data class GameTypesRequest(
    val clientBrand: String?,
    val jurisdictionArea: JurisdictionArea?,
)
