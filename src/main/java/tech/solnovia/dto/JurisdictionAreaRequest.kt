/*
 * Serializable request carrying client info together with a list of GPS items.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionAreaRequest(
    val clientInfo: ClientInfo,
    val gpsItems: List<GpsItem>
)
