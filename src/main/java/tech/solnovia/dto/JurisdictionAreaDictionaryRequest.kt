/*
 * Serializable request with a single clientBrand field that may be null.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionAreaDictionaryRequest(
    val clientBrand: String?
)
