/*
 * Holds one serializable cell reading as an Item, with optional mcc and mnc fields.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

/**
 * If timestamp is left out, whether at construction or in decoded input, getCurrentTimestamp()
 * fills it in; localId, mcc and mnc default to null.
 */
@Serializable
data class CellItem(
    override val adId: String,
    val lac: Int,
    val cid: Int,
    val signalStrength: Int,
    val cellType: String,
    val lastSeen: Long,
    val elapsedRealtimeMillis: Long,
    val uptimeMillis: Long,
    val mcc: String? = null,
    val mnc: String? = null,
    val rfcn: Int,
    val psc: Int,
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null,
) : Item
