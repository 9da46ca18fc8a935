/*
 * Models one observed Wi-Fi access point as a serializable Item record, leaving optional radio and
 * hotspot details null when unknown.
 */
package tech.solnovia.dto

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

@Serializable
data class WiFiItem(
    override val adId: String,
    val bssid: String,
    val isConnected: Boolean,
    val ssid: String,
    val level: Int? = null,
    val frequency: Int? = null,
    val channelWidth: Int? = null,
    val centerFreq0: Int? = null,
    val centerFreq1: Int? = null,
    val capabilities: String? = null,
    @Required
    val lastSeen: Long = getCurrentTimestamp(),
    val venueName: String? = null,
    val operatorFriendlyName: String? = null,
    @Required
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null,
) : Item
