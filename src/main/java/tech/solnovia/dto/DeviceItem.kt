/*
 * Serializable record of one device report: ad and app identifiers, OS and hardware details,
 * locale and screen, plus optional environment flags such as developer mode, ADB, mock location,
 * VPN and charging. It implements Item through adId, timestamp and localId.
 */
package tech.solnovia.dto

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

@Serializable // Помечаем для kotlinx.serialization
data class DeviceItem(
    override val adId: String,
    val appPackage: String,
    val appVersion: String,
    val osVersion: String,
    val fingerprint: String,
    val brand: String,
    val lang: String,
    val limitAdTracking: Boolean,
    val model: String,
    val resolution: String,
    val sdkVersion: String,
    val timeOffset: Int,
    val manufacter: String? = null,
    val product: String? = null,
    val device: String? = null,
    val board: String? = null,
    val apiLevel: Int? = null,
    val tags: String? = null,
    val devEnabled: Boolean? = null,
    val adbEnabled: Boolean? = null,
    val mockEnabled: Boolean? = null ,
    val vpnConnected: Boolean? = null,
    val jwsResult: String? = null,
    val checks: String? = null,
    val hasUsbConnection: Boolean? = null,
    val isCharging: Boolean? = null,
    @Required
    override val timestamp: Long = getCurrentTimestamp(), // Значение по умолчанию
    override val localId: Long? = null, // Значение по умолчанию
    val mockLocationEnabled: Boolean? = null
) : Item
