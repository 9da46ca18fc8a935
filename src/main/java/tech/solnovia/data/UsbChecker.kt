/*
 * Reads the sticky broadcast that registerReceiver returns when given a null receiver, and answers
 * from it in two ways: from a boolean extra, or by checking whether a plug-type int equals
 * BATTERY_PLUGGED_USB.
 */
package tech.solnovia.data

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import io.michaelrocks.paranoid.a

object UsbChecker {
    private fun registerBatteryUpdates(context: Context): Intent? {
        return try {
            // A null receiver registers nothing and only returns the current sticky intent, or
            // null. Any exception is also turned into null.
            context.registerReceiver(null, IntentFilter(a.a(8512992107161869591L)))
        } catch (e: Exception) {
            null
        }
    }

    fun isUsbConnected(context: Context): Boolean {
        // Unlike registerBatteryUpdates, this call catches nothing, so exceptions reach the
        // caller.
        val intent = context.registerReceiver(null, IntentFilter(a.a(8512991901003439383L)))
        intent?.extras?.let { bundle ->
            return bundle.getBoolean(a.a(8512992012672589079L))
        }

        return false
    }

    fun isUsbPluggedIn(context: Context): Boolean {
        // A missing extra yields -1, which never equals BATTERY_PLUGGED_USB, so the answer is
        // false.
        return registerBatteryUpdates(context)?.let { intent ->
            return intent.getIntExtra(a.a(8512992321910234391L), -1) == BatteryManager.BATTERY_PLUGGED_USB
        } ?: false
    }
}
