/*
 * Serializable snapshot of login and active state, version, API host and sessions; the current
 * session and the active list share one nested Session shape.
 */
package tech.solnovia.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppStatus(
    val isLoggedIn: Boolean,
    val isActive: Boolean,
    val version: String,
    @SerialName("api host") val apiHost: String,
    val session: Session,
    val activeSessions: List<Session>,
) {
    @Serializable
    data class Session(
        val userId: String?,
        val client: String?,
        val clientBrand: String?,
        val customData: String?,
        val activeGame: Boolean,

        val sessionId: String? = null,
        val jurisdictionArea: XpointSdkApi.JurisdictionArea? = null,
    )
}
