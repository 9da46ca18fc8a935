package tech.solnovia

import android.app.PendingIntent
import android.os.Build

/**
 * Milliseconds elapsed since the Unix epoch, the default timestamp of collected items.
 */
fun getCurrentTimestamp(): Long = currentTimestamp

/**
 * Returns the receiver as is; nothing is frozen on this platform.
 */
fun <T> T.freeze(): T = this

/**
 * Location updates fill in a PendingIntent, which must be mutable from API 31.
 */
fun getPendingIntentMutableFlagOrZero(): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
