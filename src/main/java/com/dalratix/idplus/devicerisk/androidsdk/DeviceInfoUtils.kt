/*
 * Reads device facts as text or flags: OS release, storage and RAM totals, orientation, form
 * factor, battery, screen pixels and ANDROID_ID. Most readers are extensions on a nullable
 * activity and short-circuit on null. Both battery readers go through batteryStatus, which fetches
 * the current sticky battery broadcast on each call. The root and emulator checks need no
 * activity; they test only Build fields and file paths.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import java.io.File

// Device readers for DeviceInfoProvider. The FragmentActivity? readers give null for a null activity.

fun getSystemVersion(): String = Build.VERSION.RELEASE

// Total bytes of the data partition.
fun Context.getDeviceDiskSpace(): String = StatFs(Environment.getDataDirectory().path).totalBytes.toString()

// Total RAM in bytes.
fun FragmentActivity?.getDeviceRam(): String? = this?.let {
    // getMemoryInfo fills this object in place, so totalMem is read only after the call.
    val memoryInfo = ActivityManager.MemoryInfo()
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
    memoryInfo.totalMem.toString()
}

fun FragmentActivity?.getDeviceOrientation(): String? = this?.let {
    // Any orientation other than portrait or landscape, including ORIENTATION_UNDEFINED, maps to
    // Constants.ORIENTATION_UNDEFINED.
    when (resources.configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> Constants.ORIENTATION_PORTRAIT
        Configuration.ORIENTATION_LANDSCAPE -> Constants.ORIENTATION_LANDSCAPE
        else -> Constants.ORIENTATION_UNDEFINED
    }
}

// A smallest width of 600 dp or more counts as a tablet.
fun FragmentActivity?.getUserInterfaceIdiom(): String? =
    this?.let { if (resources.configuration.smallestScreenWidthDp >= 600) Constants.TABLET else Constants.PHONE }

/**
 * A null receiver registers nothing; registerReceiver then just returns the last sticky
 * ACTION_BATTERY_CHANGED intent, or null if there is none.
 */
private fun FragmentActivity?.batteryStatus(): Intent? =
    this?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

// Charge in percent, e.g. "85".
fun FragmentActivity?.getBatteryLevel(): String? = batteryStatus()?.let {
    val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    // Missing extras read as -1, and a non-positive scale gives null instead of a division by
    // zero. Integer division truncates: level 170 of scale 200 gives "85", and 1 of 3 gives "33".
    if (level < 0 || scale <= 0) null else (level * 100 / scale).toString()
}

/**
 * A null activity gives null. A missing broadcast or status gives BATTERY_STATUS_UNKNOWN, and
 * NOT_CHARGING is reported as discharging.
 */
fun FragmentActivity?.getBatteryState(): String? = this?.let {
    when (batteryStatus()?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
        BatteryManager.BATTERY_STATUS_CHARGING -> Constants.BATTERY_STATUS_CHARGING
        BatteryManager.BATTERY_STATUS_FULL -> Constants.BATTERY_STATUS_FULL
        BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING -> Constants.BATTERY_STATUS_DISCHARGING
        else -> Constants.BATTERY_STATUS_UNKNOWN
    }
}

// Width x height in pixels, e.g. "1080x2340".
fun FragmentActivity?.getDeviceScreenSize(): String? =
    this?.resources?.displayMetrics?.let { "${it.widthPixels}x${it.heightPixels}" }

// ANDROID_ID, which is kept per app signing key like a vendor identifier.
fun FragmentActivity?.getIdentifierForVendor(): String? =
    this?.let { Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) }

/**
 * Build.TAGS can be null; comparing with == true makes null read as not rooted. Any one of the
 * four paths existing is enough.
 */
fun isDeviceRooted(): Boolean =
    Build.TAGS?.contains("test-keys") == true ||
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }

/**
 * Each test is a case-sensitive prefix, substring or equality match, and any single hit returns
 * true.
 */
fun isEmulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
        Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
        Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
        Build.PRODUCT.startsWith("sdk")
